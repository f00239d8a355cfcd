// Stand-in for Mekanism (mekanism.common.lib.multiblock.Structure), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.multiblock;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import mekanism.common.tile.prefab.TileEntityMultiblock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The nodes connected to a multiblock tile: the multiblock tiles of the same structure kind (and
 * kind-less shared parts such as glass) reachable face to face. Formation takes every such node
 * into one structure when their bounds enclose an interior (at least 3 blocks on every axis).
 */
public class Structure {
    /** Largest structure looked at (18 x 18 x 18 plus some). */
    private static final int MAX_NODES = 8192;

    private final Set<BlockPos> nodes = new LinkedHashSet<>();

    public int size() {
        return nodes.size();
    }

    public Set<BlockPos> getNodes() {
        return Set.copyOf(nodes);
    }

    /** Collects the nodes again and, when asked to, tries to form at once. */
    public <TILE extends BlockEntity & IMultiblockBase> void doImmediateUpdate(TILE tile, boolean tryValidate) {
        collect(tile);
        if (tryValidate) runUpdate(tile);
    }

    public <TILE extends BlockEntity & IMultiblockBase> FormationResult runUpdate(TILE tile) {
        if (!(tile instanceof TileEntityMultiblock start) || !start.canBeMaster() || tile.getLevel() == null) {
            return new FormationResult(false, "not a structure master");
        }
        collect(tile);
        if (nodes.size() >= MAX_NODES) return new FormationResult(false, "structure too large");
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : nodes) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        int width = maxX - minX + 1, height = maxY - minY + 1, depth = maxZ - minZ + 1;
        if (width < 3 || height < 3 || depth < 3) {
            start.setMultiblock(new MultiblockData(), this);
            return new FormationResult(false, "structure is " + width + "x" + height + "x" + depth + ", needs an interior");
        }
        MultiblockData data = new MultiblockData(new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ), nodes.size());
        Level level = tile.getLevel();
        for (BlockPos pos : nodes) {
            if (level.getBlockEntity(pos) instanceof TileEntityMultiblock node) node.setMultiblock(data, this);
        }
        return new FormationResult(true, "formed");
    }

    private void collect(BlockEntity tile) {
        nodes.clear();
        if (!(tile instanceof TileEntityMultiblock start) || tile.getLevel() == null) return;
        Level level = tile.getLevel();
        String kind = start.getStructureKind();
        Deque<BlockPos> open = new ArrayDeque<>();
        nodes.add(tile.getBlockPos());
        open.add(tile.getBlockPos());
        while (!open.isEmpty() && nodes.size() < MAX_NODES) {
            BlockPos pos = open.poll();
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                if (nodes.contains(next) || !level.hasChunkAt(next)) continue;
                if (level.getBlockEntity(next) instanceof TileEntityMultiblock node
                        && (node.getStructureKind() == null || node.getStructureKind().equals(kind))) {
                    nodes.add(next);
                    open.add(next);
                }
            }
        }
    }
}
