/*
 * Reads and writes the redstone flag and colour of Mekanism Extras transmitters, keeping their
 * types out of the other adapter code.
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import com.jerry.mekextras.common.content.network.transmitter.ExtraLogisticalTransporter;
import com.jerry.mekextras.common.util.IExtraUpgradeableTransmitter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import mekanism.api.text.EnumColor;
import mekanism.common.content.network.transmitter.Transmitter;

final class MekanismExtrasAccess {
    private MekanismExtrasAccess() {}

    static boolean redstoneSensitive(Transmitter<?, ?, ?> transmitter) {
        // A transmitter that does not implement the Extras upgradeable interface throws instead of
        // returning a default.
        if (transmitter instanceof IExtraUpgradeableTransmitter<?> upgradeable) return upgradeable.getUpgradeData().redstoneReactive;
        throw ConfigurationException.invalid();
    }

    static boolean hasColour(Transmitter<?, ?, ?> transmitter) {
        return transmitter instanceof ExtraLogisticalTransporter;
    }

    static EnumColor colour(Transmitter<?, ?, ?> transmitter) {
        // Callers must check hasColour first. Any other transmitter makes this cast throw a
        // ClassCastException, as does the setter below.
        return ((ExtraLogisticalTransporter) transmitter).getColor();
    }

    static void colour(Transmitter<?, ?, ?> transmitter, EnumColor colour) {
        ((ExtraLogisticalTransporter) transmitter).setColor(colour);
    }
}
