// Stand-in for Mekanism (mekanism.common.content.network.transmitter.LogisticalTransporter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network.transmitter;

import mekanism.api.text.EnumColor;
import mekanism.common.tile.transmitter.TileEntityTransmitter;

/** A logistical transporter with an optional colour (null: none). */
public class LogisticalTransporter extends LogisticalTransporterBase {
    private EnumColor color;

    public LogisticalTransporter(TileEntityTransmitter tile) {
        super(tile);
    }

    public EnumColor getColor() {
        return color;
    }

    public void setColor(EnumColor color) {
        this.color = color;
    }
}
