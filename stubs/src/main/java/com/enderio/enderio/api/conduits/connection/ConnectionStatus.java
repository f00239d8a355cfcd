// Stand-in for Ender IO (com.enderio.enderio.api.conduits.connection.ConnectionStatus), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.conduits.connection;

/** What one conduit is joined to on one side of its bundle. */
public enum ConnectionStatus {
    /** To a machine or other block (an end connection, configurable). */
    CONNECTED_BLOCK,
    /** To the same conduit in the neighbouring bundle. */
    CONNECTED_CONDUIT,
    /** Nothing there. */
    DISCONNECTED,
    /** Cut by the player. */
    DISABLED;

    public boolean isConnected() {
        return this == CONNECTED_BLOCK || this == CONNECTED_CONDUIT;
    }
}
