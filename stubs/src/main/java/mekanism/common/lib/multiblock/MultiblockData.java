// Stand-in for Mekanism (mekanism.common.lib.multiblock.MultiblockData), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.multiblock;

import net.minecraft.core.BlockPos;

/** A formed structure's data (bounds and node count), shared by all its nodes; or the unformed state. */
public class MultiblockData {
    private final BlockPos minPos;
    private final BlockPos maxPos;
    private final int nodes;

    /** Not formed. */
    public MultiblockData() {
        this(null, null, 0);
    }

    public MultiblockData(BlockPos minPos, BlockPos maxPos, int nodes) {
        this.minPos = minPos;
        this.maxPos = maxPos;
        this.nodes = nodes;
    }

    public boolean isFormed() {
        return minPos != null;
    }

    public BlockPos getMinPos() {
        return minPos;
    }

    public BlockPos getMaxPos() {
        return maxPos;
    }

    public int getNodeCount() {
        return nodes;
    }
}
