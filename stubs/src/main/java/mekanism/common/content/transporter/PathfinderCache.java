// Stand-in for Mekanism (mekanism.common.content.transporter.PathfinderCache), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.transporter;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import mekanism.common.content.network.InventoryNetwork;
import net.minecraft.core.BlockPos;

/** Cached transporter paths per network; a change to a network drops its paths. */
public final class PathfinderCache {
    /** Paths by network, each keyed by whatever the path finder uses (start and destination). */
    public static final Map<InventoryNetwork, Map<Object, List<BlockPos>>> CACHED_PATHS = new WeakHashMap<>();

    private PathfinderCache() {
    }

    public static void onChanged(InventoryNetwork[] networks) {
        for (InventoryNetwork network : networks) CACHED_PATHS.remove(network);
    }
}
