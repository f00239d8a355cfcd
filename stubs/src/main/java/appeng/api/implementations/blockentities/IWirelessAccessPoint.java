// Stand-in for Applied Energistics 2 (appeng.api.implementations.blockentities.IWirelessAccessPoint), written for this project from the calls the mod makes; not the real code.
package appeng.api.implementations.blockentities;

import appeng.api.networking.IGrid;
import appeng.api.util.DimensionalBlockPos;

/** A block that gives wireless access to its grid within a range. */
public interface IWirelessAccessPoint {
    DimensionalBlockPos getLocation();

    double getRange();

    boolean isActive();

    /** The grid it is part of, or null. */
    IGrid getGrid();
}
