// Stand-in for Applied Energistics 2 (appeng.util.Platform), written for this project from the calls the mod makes; not the real code.
package appeng.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Platform {
    private Platform() {}

    /** The block entity at the position when its chunk is loaded, else null. */
    public static BlockEntity getTickingBlockEntity(ServerLevel level, BlockPos pos) {
        return level != null && level.hasChunkAt(pos) ? level.getBlockEntity(pos) : null;
    }
}
