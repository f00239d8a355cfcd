// Stand-in for Sophisticated Storage (ChestBlock), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A storage chest: faces a horizontal direction and is single or the left/right half of a pair. */
public class ChestBlock extends StorageBlockBase {
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChestBlock(Properties properties, int tier, int inventorySlots, int upgradeSlots) {
        super(properties, "chest", tier, inventorySlots, upgradeSlots, ChestBlockEntity::new);
        registerDefaultState(defaultBlockState().setValue(TYPE, ChestType.SINGLE).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE, FACING);
    }

    /** The side the other half is on: a left half's partner is clockwise of its facing, a right half's counter-clockwise. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
