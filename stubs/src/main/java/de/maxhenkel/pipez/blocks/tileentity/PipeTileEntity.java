// Stand-in for Pipez (de.maxhenkel.pipez.blocks.tileentity.PipeTileEntity), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.blocks.tileentity;

import de.maxhenkel.pipez.blocks.PipeBlock;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A pipe's per-side extract and disconnect flags, and whether its connection cache is stale. */
public abstract class PipeTileEntity extends BlockEntity {
    private final boolean[] extractingSides = new boolean[Direction.values().length];
    private final boolean[] disconnectedSides = new boolean[Direction.values().length];
    private boolean connectionsDirty = true;

    protected PipeTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isExtracting(Direction side) {
        return extractingSides[side.ordinal()];
    }

    public void setExtracting(Direction side, boolean extracting) {
        extractingSides[side.ordinal()] = extracting;
        setChanged();
    }

    public boolean isDisconnected(Direction side) {
        return disconnectedSides[side.ordinal()];
    }

    public void setDisconnected(Direction side, boolean disconnected) {
        disconnectedSides[side.ordinal()] = disconnected;
        setChanged();
    }

    public boolean isConnectionsDirty() {
        return connectionsDirty;
    }

    /** Sends the pipe's data to clients. */
    public void syncData() {
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Marks the connection cache of every pipe joined to the one at pos (itself included) stale. */
    public static void markPipesDirty(Level level, BlockPos pos) {
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(pos);
        seen.add(pos);
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            if (!(level.getBlockState(current).getBlock() instanceof PipeBlock pipe)) {
                continue;
            }
            if (pipe.getTileEntity(level, current) instanceof PipeTileEntity tile) {
                tile.connectionsDirty = true;
            }
            for (Direction side : Direction.values()) {
                BlockPos next = current.relative(side);
                if (!seen.contains(next) && level.getBlockState(next).getBlock() instanceof PipeBlock
                        && pipe.canConnectTo(level, current, side)) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
    }
}
