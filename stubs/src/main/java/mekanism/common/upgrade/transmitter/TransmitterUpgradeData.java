// Stand-in for Mekanism (mekanism.common.upgrade.transmitter.TransmitterUpgradeData), written for this project from the calls the mod makes; not the real code.
package mekanism.common.upgrade.transmitter;

import mekanism.common.lib.transmitter.ConnectionType;

/** The settings a transmitter carries over when it is upgraded to another tier. */
public class TransmitterUpgradeData {
    public final boolean redstoneReactive;
    public final ConnectionType[] connectionTypes;

    public TransmitterUpgradeData(boolean redstoneReactive, ConnectionType[] connectionTypes) {
        this.redstoneReactive = redstoneReactive;
        this.connectionTypes = connectionTypes.clone();
    }
}
