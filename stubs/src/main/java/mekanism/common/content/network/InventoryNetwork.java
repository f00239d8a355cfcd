// Stand-in for Mekanism (mekanism.common.content.network.InventoryNetwork), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network;

import java.util.LinkedHashSet;
import java.util.Set;

import mekanism.common.content.network.transmitter.LogisticalTransporterBase;

/** A network of logistical transporters. Transporters join it through {@link #add}. */
public class InventoryNetwork {
    private final Set<LogisticalTransporterBase> transmitters = new LinkedHashSet<>();

    public void add(LogisticalTransporterBase transporter) {
        transmitters.add(transporter);
        transporter.setTransmitterNetwork(this);
    }

    public Set<LogisticalTransporterBase> getTransmitters() {
        return transmitters;
    }
}
