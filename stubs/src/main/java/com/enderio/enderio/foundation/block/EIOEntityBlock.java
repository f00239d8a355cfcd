// Stand-in for Ender IO (its blocks with block entities), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** An Ender IO block whose block entity the factory makes. */
public class EIOEntityBlock extends Block implements EntityBlock {
    /** Makes the block entity with the type bound to the block. */
    @FunctionalInterface
    public interface Factory {
        BlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    private final Factory factory;
    private BlockEntityType<?> blockEntityType;

    public EIOEntityBlock(Properties properties, Factory factory) {
        super(properties);
        this.factory = factory;
    }

    /** Sets the block entity type (the one that names this block). */
    public void setBlockEntityType(BlockEntityType<?> blockEntityType) {
        this.blockEntityType = blockEntityType;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(blockEntityType, pos, state);
    }

    /** A machine block with a horizontal "facing" (north by default). */
    public static class Facing extends EIOEntityBlock {
        public Facing(Properties properties, Factory factory) {
            super(properties, factory);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.HORIZONTAL_FACING);
        }
    }
}
