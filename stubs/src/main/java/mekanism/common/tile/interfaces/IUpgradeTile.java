// Stand-in for Mekanism (mekanism.common.tile.interfaces.IUpgradeTile), written for this project from the calls the mod makes; not the real code.
package mekanism.common.tile.interfaces;

import mekanism.common.tile.component.TileComponentUpgrade;

/** A tile with upgrade slots. */
public interface IUpgradeTile {
    boolean supportsUpgrades();

    TileComponentUpgrade getComponent();
}
