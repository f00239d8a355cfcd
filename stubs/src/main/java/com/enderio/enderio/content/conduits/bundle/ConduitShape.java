// Stand-in for Ender IO (com.enderio.enderio.content.conduits.bundle.ConduitShape), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.conduits.bundle;

import com.enderio.enderio.api.conduits.Conduit;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Which conduits reach out of which side of a bundle. The bundle's core is the middle of the block;
 * a hit farther out than the core lies on the connection arm of that side.
 */
public class ConduitShape {
    /** Half the width of the core. */
    private static final double CORE = 0.3125;

    private final Map<Direction, List<Holder<Conduit<?, ?>>>> connections = new EnumMap<>(Direction.class);

    /** Takes the connected conduits of every side from the bundle. */
    void update(ConduitBundleBlockEntity bundle) {
        connections.clear();
        for (Direction side : Direction.values()) {
            List<Holder<Conduit<?, ?>>> connected = new ArrayList<>();
            for (Holder<Conduit<?, ?>> conduit : bundle.getConduits()) {
                if (bundle.getConnectionStatus(conduit, side).isConnected()) connected.add(conduit);
            }
            if (!connected.isEmpty()) connections.put(side, connected);
        }
    }

    /** The side and conduit whose connection arm was hit, or null for the core or an empty side. */
    public Pair<Direction, Holder<Conduit<?, ?>>> getConnectionFromHit(BlockPos pos, BlockHitResult hit) {
        Vec3 location = hit.getLocation();
        double[] offset = {location.x - pos.getX() - 0.5, location.y - pos.getY() - 0.5, location.z - pos.getZ() - 0.5};
        int axis = 0;
        for (int i = 1; i < 3; i++) {
            if (Math.abs(offset[i]) > Math.abs(offset[axis])) axis = i;
        }
        if (Math.abs(offset[axis]) <= CORE) return null;
        int step = offset[axis] > 0 ? 1 : -1;
        Direction side = Direction.fromDelta(axis == 0 ? step : 0, axis == 1 ? step : 0, axis == 2 ? step : 0);
        List<Holder<Conduit<?, ?>>> connected = connections.get(side);
        return connected == null ? null : Pair.of(side, connected.getFirst());
    }
}
