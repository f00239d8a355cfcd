// Stand-in for Mekanism (mekanism.api.security.IBlockSecurityUtils), written for this project from the calls the mod makes; not the real code.
package mekanism.api.security;

import mekanism.common.tile.base.TileEntityMekanism;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Access checks for secured blocks. */
public interface IBlockSecurityUtils {
    /** A block with an owner is private to that owner; blocks without one are open to everyone. */
    IBlockSecurityUtils INSTANCE = (player, level, pos) ->
            !(level.getBlockEntity(pos) instanceof TileEntityMekanism tile)
                    || tile.getOwnerUUID() == null || tile.getOwnerUUID().equals(player.getUUID());

    boolean canAccess(Player player, Level level, BlockPos pos);
}
