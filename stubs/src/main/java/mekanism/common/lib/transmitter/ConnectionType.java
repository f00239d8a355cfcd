// Stand-in for Mekanism (mekanism.common.lib.transmitter.ConnectionType), written for this project from the calls the mod makes; not the real code.
package mekanism.common.lib.transmitter;

/** How a transmitter side connects: both ways, push only, pull only, or not at all. */
public enum ConnectionType {
    NORMAL, PUSH, PULL, NONE
}
