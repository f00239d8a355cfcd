// Stand-in for Applied Energistics 2 (appeng.api.util.DimensionalBlockPos), written for this project from the calls the mod makes; not the real code.
package appeng.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A block position together with the level it is in. */
public record DimensionalBlockPos(Level level, BlockPos pos) {
    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
