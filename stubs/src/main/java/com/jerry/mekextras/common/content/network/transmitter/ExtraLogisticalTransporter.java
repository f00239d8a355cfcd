// Stand-in for Mekanism Extras (com.jerry.mekextras.common.content.network.transmitter.ExtraLogisticalTransporter), written for this project from the calls the mod makes; not the real code.
package com.jerry.mekextras.common.content.network.transmitter;

import mekanism.api.text.EnumColor;
import mekanism.common.content.network.transmitter.LogisticalTransporterBase;
import mekanism.common.tile.transmitter.TileEntityTransmitter;

/** An Extras-tier logistical transporter with an optional colour (null: none). */
public class ExtraLogisticalTransporter extends LogisticalTransporterBase {
    private EnumColor color;

    public ExtraLogisticalTransporter(TileEntityTransmitter tile) {
        super(tile);
    }

    public EnumColor getColor() {
        return color;
    }

    public void setColor(EnumColor color) {
        this.color = color;
    }
}
