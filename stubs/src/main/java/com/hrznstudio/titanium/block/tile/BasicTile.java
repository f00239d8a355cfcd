// Stand-in for Titanium (com.hrznstudio.titanium.block.tile.BasicTile), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that knows the block it belongs to. */
public class BasicTile<T extends BasicTile<T>> extends BlockEntity {
    private final BasicTileBlock<T> basicTileBlock;

    public BasicTile(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.basicTileBlock = base;
    }

    public BasicTileBlock<T> getBasicTileBlock() {
        return basicTileBlock;
    }

    /** Marks the entity changed and sends the block update to clients. */
    public void markForUpdate() {
        setChanged();
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
