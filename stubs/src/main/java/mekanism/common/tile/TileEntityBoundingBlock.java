// Stand-in for Mekanism (mekanism.common.tile.TileEntityBoundingBlock), written for this project from the calls the mod makes; not the real code.
package mekanism.common.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The filler block of a larger block; it points at the block it belongs to (null: none). */
public class TileEntityBoundingBlock extends BlockEntity {
    private BlockPos mainPos;

    public TileEntityBoundingBlock(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Links to (or, with null, unlinks from) the main block; {@code sync} also tells the clients. */
    public void setMainLocation(BlockPos mainPos, boolean sync) {
        this.mainPos = mainPos == null ? null : mainPos.immutable();
        setChanged();
        if (sync && getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public BlockPos getMainPos() {
        return mainPos;
    }

    public boolean hasMain() {
        return mainPos != null;
    }
}
