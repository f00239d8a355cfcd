// Stand-in for Mekanism Extras (com.jerry.mekextras.common.content.network.transmitter.ExtraUniversalCable), written for this project from the calls the mod makes; not the real code.
package com.jerry.mekextras.common.content.network.transmitter;

import com.jerry.mekextras.common.util.IExtraUpgradeableTransmitter;

import mekanism.common.content.network.transmitter.Transmitter;
import mekanism.common.tile.transmitter.TileEntityTransmitter;
import mekanism.common.upgrade.transmitter.TransmitterUpgradeData;
import net.minecraft.world.level.block.entity.BlockEntity;

/** An Extras-tier universal cable. */
public class ExtraUniversalCable extends Transmitter<BlockEntity, Object, ExtraUniversalCable>
        implements IExtraUpgradeableTransmitter<TransmitterUpgradeData> {
    public ExtraUniversalCable(TileEntityTransmitter tile) {
        super(tile);
    }

    @Override
    public TransmitterUpgradeData getUpgradeData() {
        return connectionUpgradeData();
    }
}
