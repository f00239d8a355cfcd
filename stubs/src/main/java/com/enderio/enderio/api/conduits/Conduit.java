// Stand-in for Ender IO (com.enderio.enderio.api.conduits.Conduit), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;

/**
 * A conduit kind, registered in {@code EnderIORegistries.CONDUIT}. Conduits of one type (e.g. the
 * energy conduit tiers) share connection settings; {@code T} is the kind's own class in Ender IO and
 * unused here.
 */
public final class Conduit<T, C extends ConnectionConfig> {
    private final ConduitType<C> type;
    private final int tier;

    public Conduit(ConduitType<C> type, int tier) {
        this.type = type;
        this.tier = tier;
    }

    public ConduitType<C> type() {
        return type;
    }

    public int tier() {
        return tier;
    }
}
