// Stand-in for Ender IO (com.enderio.enderio.api.conduits.ConduitType), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.conduits;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;

/** What a conduit carries (items, fluids, energy, redstone) and the connection settings it uses. */
public final class ConduitType<C extends ConnectionConfig> {
    private final ConnectionConfigType<C> connectionConfigType;

    public ConduitType(ConnectionConfigType<C> connectionConfigType) {
        this.connectionConfigType = connectionConfigType;
    }

    public ConnectionConfigType<C> connectionConfigType() {
        return connectionConfigType;
    }
}
