// Stand-in for Mekanism (mekanism.common.content.network.transmitter.IUpgradeableTransmitter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network.transmitter;

import mekanism.common.upgrade.transmitter.TransmitterUpgradeData;

/** A transmitter that can hand its settings to a higher tier. */
public interface IUpgradeableTransmitter<DATA extends TransmitterUpgradeData> {
    DATA getUpgradeData();
}
