// Stand-in for Ender IO (com.enderio.enderio.api.io.RedstoneControl), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.io;

/** When a machine (or conduit connection) runs, by redstone signal. */
public enum RedstoneControl {
    ALWAYS_ACTIVE, ACTIVE_WITH_SIGNAL, ACTIVE_WITHOUT_SIGNAL, NEVER_ACTIVE
}
