// Stand-in for Mob Grinding Utils (mob_grinding_utils.tile.TileEntitySaw), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.tile;

import mob_grinding_utils.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The mob masher: six upgrade slots (sharpness, looting, fire, smite, arthropod, beheading). */
public class TileEntitySaw extends TileEntityInventoryHelper {
    public TileEntitySaw(BlockPos pos, BlockState state) {
        super(ModBlocks.SAW.getTileEntityType(), 6, pos, state);
    }
}
