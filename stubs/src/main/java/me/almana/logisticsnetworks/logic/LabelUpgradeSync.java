// Stand-in for Logistics Networks (me.almana.logisticsnetworks.logic.LabelUpgradeSync), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.logic;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;

/** The nodes whose label upgrade still waits to be synced. */
public final class LabelUpgradeSync {
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

    private LabelUpgradeSync() {
    }

    public static void markPending(LogisticsNodeEntity node) {
        PENDING.add(node.getUUID());
    }

    public static void complete(LogisticsNodeEntity node) {
        PENDING.remove(node.getUUID());
    }

    public static boolean isPending(LogisticsNodeEntity node) {
        return PENDING.contains(node.getUUID());
    }
}
