// Stand-in for Mekanism (mekanism.common.content.network.transmitter.BufferedTransmitter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network.transmitter;

import mekanism.common.tile.transmitter.TileEntityTransmitter;
import mekanism.common.upgrade.transmitter.TransmitterUpgradeData;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The tiered transmitters: cables, pipes, tubes and conductors. */
public class BufferedTransmitter extends Transmitter<BlockEntity, Object, BufferedTransmitter>
        implements IUpgradeableTransmitter<TransmitterUpgradeData> {
    public BufferedTransmitter(TileEntityTransmitter tile) {
        super(tile);
    }

    @Override
    public TransmitterUpgradeData getUpgradeData() {
        return connectionUpgradeData();
    }
}
