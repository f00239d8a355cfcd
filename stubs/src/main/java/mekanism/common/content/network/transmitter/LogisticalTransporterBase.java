// Stand-in for Mekanism (mekanism.common.content.network.transmitter.LogisticalTransporterBase), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network.transmitter;

import mekanism.common.content.network.InventoryNetwork;
import mekanism.common.tile.transmitter.TileEntityTransmitter;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Item transporters (logistical, restrictive, diversion); they ignore redstone sensitivity. */
public class LogisticalTransporterBase extends Transmitter<BlockEntity, InventoryNetwork, LogisticalTransporterBase> {
    public LogisticalTransporterBase(TileEntityTransmitter tile) {
        super(tile);
    }

    @Override
    public boolean handlesRedstone() {
        return false;
    }
}
