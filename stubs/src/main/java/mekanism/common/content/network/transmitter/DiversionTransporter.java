// Stand-in for Mekanism (mekanism.common.content.network.transmitter.DiversionTransporter), written for this project from the calls the mod makes; not the real code.
package mekanism.common.content.network.transmitter;

import java.util.Arrays;

import mekanism.common.tile.transmitter.TileEntityTransmitter;
import net.minecraft.core.Direction;

/** A transporter whose sides open depending on redstone, one mode per side (by Direction ordinal). */
public class DiversionTransporter extends LogisticalTransporterBase {
    public final DiversionControl[] modes = new DiversionControl[6];

    public DiversionTransporter(TileEntityTransmitter tile) {
        super(tile);
        Arrays.fill(modes, DiversionControl.DISABLED);
    }

    public void updateMode(Direction side, DiversionControl mode) {
        if (modes[side.ordinal()] == mode) return;
        modes[side.ordinal()] = mode;
        onModeChange(side);
        notifyTileChange();
    }

    /** Always open, open with a signal, open without one. */
    public enum DiversionControl {
        DISABLED, HIGH, LOW
    }
}
