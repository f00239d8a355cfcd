// Stand-in for Mekanism (mekanism.common.block.prefab.BlockTile), written for this project from the calls the mod makes; not the real code.
package mekanism.common.block.prefab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A Mekanism block with a tile; the tile factory decides what the tile is. */
public class BlockTile extends Block implements EntityBlock {
    /** Makes a block's tile with the block entity type bound to the block. */
    @FunctionalInterface
    public interface TileFactory {
        BlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    private final TileFactory factory;
    private BlockEntityType<?> tileType;

    public BlockTile(Properties properties, TileFactory factory) {
        super(properties);
        this.factory = factory;
    }

    /** Sets the block entity type this block's tiles are made with (the type names this block). */
    public void setTileType(BlockEntityType<?> tileType) {
        this.tileType = tileType;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(tileType, pos, state);
    }

    /** A tile block with a horizontal "facing" property (north by default). */
    public static class Facing extends BlockTile {
        public Facing(Properties properties, TileFactory factory) {
            super(properties, factory);
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.HORIZONTAL_FACING);
        }
    }
}
