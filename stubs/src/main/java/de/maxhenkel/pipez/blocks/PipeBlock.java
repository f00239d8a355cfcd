// Stand-in for Pipez (de.maxhenkel.pipez.blocks.PipeBlock), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.blocks;

import de.maxhenkel.pipez.blocks.tileentity.PipeLogicTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.PipeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.types.PipeType;
import java.util.AbstractMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A pipe block. Its flags live in a block entity that exists only while HAS_DATA is set; setting a
 * flag on a pipe without one sets HAS_DATA first. A side connects when it is not disconnected and
 * the neighbour is the same kind of pipe (not disconnected towards it) or a non-pipe block entity.
 */
public class PipeBlock extends Block implements EntityBlock {
    public static final BooleanProperty HAS_DATA = BooleanProperty.create("has_data");
    private static final double CORE_MIN = 5D / 16D;
    private static final double CORE_MAX = 11D / 16D;

    private final PipeType<?, ?>[] pipeTypes;
    private BlockEntityType<?> tileType;

    public PipeBlock(Properties properties, PipeType<?, ?>... pipeTypes) {
        super(properties);
        this.pipeTypes = pipeTypes.clone();
        registerDefaultState(stateDefinition.any().setValue(HAS_DATA, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HAS_DATA);
    }

    public PipeType<?, ?>[] getPipeTypes() {
        return pipeTypes.clone();
    }

    public void setTileType(BlockEntityType<?> tileType) {
        this.tileType = tileType;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.getValue(HAS_DATA) ? new PipeLogicTileEntity(tileType, pipeTypes, pos, state) : null;
    }

    public PipeTileEntity getTileEntity(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof PipeTileEntity tile ? tile : null;
    }

    private PipeTileEntity getOrCreateTileEntity(Level level, BlockPos pos) {
        PipeTileEntity tile = getTileEntity(level, pos);
        if (tile == null) {
            level.setBlock(pos, level.getBlockState(pos).setValue(HAS_DATA, true), Block.UPDATE_ALL);
            tile = getTileEntity(level, pos);
        }
        return tile;
    }

    public boolean isExtracting(Level level, BlockPos pos, Direction side) {
        PipeTileEntity tile = getTileEntity(level, pos);
        return tile != null && tile.isExtracting(side);
    }

    public boolean isDisconnected(Level level, BlockPos pos, Direction side) {
        PipeTileEntity tile = getTileEntity(level, pos);
        return tile != null && tile.isDisconnected(side);
    }

    public void setExtracting(Level level, BlockPos pos, Direction side, boolean extracting) {
        if (!extracting && getTileEntity(level, pos) == null) {
            return;
        }
        PipeTileEntity tile = getOrCreateTileEntity(level, pos);
        tile.setExtracting(side, extracting);
        tile.syncData();
    }

    public void setDisconnected(Level level, BlockPos pos, Direction side, boolean disconnected) {
        if (!disconnected && getTileEntity(level, pos) == null) {
            return;
        }
        PipeTileEntity tile = getOrCreateTileEntity(level, pos);
        tile.setDisconnected(side, disconnected);
        tile.syncData();
    }

    public boolean canConnectTo(Level level, BlockPos pos, Direction side) {
        if (isDisconnected(level, pos, side)) {
            return false;
        }
        BlockPos other = pos.relative(side);
        if (level.getBlockState(other).getBlock() instanceof PipeBlock pipe) {
            return pipe == this && !pipe.isDisconnected(level, other, side.getOpposite());
        }
        BlockEntity neighbour = level.getBlockEntity(other);
        return neighbour != null && !(neighbour instanceof PipeTileEntity);
    }

    /**
     * The pipe arm the point lies on, with the arm's box (relative to the block), or (null, null)
     * when the point is on the core or on no present arm. An arm is present on a connected or an
     * extracting side.
     */
    public Map.Entry<Direction, AABB> getSelection(BlockState state, Level level, BlockPos pos, Vec3 hit) {
        double x = hit.x - pos.getX();
        double y = hit.y - pos.getY();
        double z = hit.z - pos.getZ();
        for (Direction side : Direction.values()) {
            if (!canConnectTo(level, pos, side) && !isExtracting(level, pos, side)) {
                continue;
            }
            AABB arm = new AABB(arm(side.getStepX(), true), arm(side.getStepY(), true), arm(side.getStepZ(), true),
                    arm(side.getStepX(), false), arm(side.getStepY(), false), arm(side.getStepZ(), false));
            double e = 1.0E-6;
            boolean inside = x >= arm.minX - e && x <= arm.maxX + e && y >= arm.minY - e && y <= arm.maxY + e
                    && z >= arm.minZ - e && z <= arm.maxZ + e;
            double along = side.getStepX() != 0 ? x : side.getStepY() != 0 ? y : z;
            boolean offCore = along < CORE_MIN - e || along > CORE_MAX + e;
            if (inside && offCore) {
                return new AbstractMap.SimpleImmutableEntry<>(side, arm);
            }
        }
        return new AbstractMap.SimpleImmutableEntry<>(null, null);
    }

    /** One bound of an arm along an axis: the core on a cross axis, the core to the block's face on its own. */
    private static double arm(int step, boolean min) {
        if (step == 0) {
            return min ? CORE_MIN : CORE_MAX;
        }
        if (step < 0) {
            return min ? 0 : CORE_MIN;
        }
        return min ? CORE_MAX : 1;
    }
}
