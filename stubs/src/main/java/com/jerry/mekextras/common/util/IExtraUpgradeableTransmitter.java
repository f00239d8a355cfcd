// Stand-in for Mekanism Extras (com.jerry.mekextras.common.util.IExtraUpgradeableTransmitter), written for this project from the calls the mod makes; not the real code.
package com.jerry.mekextras.common.util;

import mekanism.common.upgrade.transmitter.TransmitterUpgradeData;

/** An Extras transmitter that can hand its settings to a higher tier. */
public interface IExtraUpgradeableTransmitter<DATA extends TransmitterUpgradeData> {
    DATA getUpgradeData();
}
