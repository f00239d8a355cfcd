// Stand-in for Logistics Networks (me.almana.logisticsnetworks.data.NetworkRegistry), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

/** The networks of one level, by id. */
public class NetworkRegistry {
    private static final Map<ServerLevel, NetworkRegistry> REGISTRIES = new WeakHashMap<>();
    private final Map<UUID, LogisticsNetwork> networks = new LinkedHashMap<>();

    public static synchronized NetworkRegistry get(ServerLevel level) {
        return REGISTRIES.computeIfAbsent(level, key -> new NetworkRegistry());
    }

    public LogisticsNetwork createNetwork(String name, UUID owner) {
        LogisticsNetwork network = new LogisticsNetwork(UUID.randomUUID(), name, owner);
        networks.put(network.getId(), network);
        return network;
    }

    public LogisticsNetwork getNetwork(UUID id) {
        return networks.get(id);
    }

    public void invalidateNetwork(UUID id) {
        LogisticsNetwork network = networks.get(id);
        if (network != null) {
            network.invalidate();
        }
    }
}
