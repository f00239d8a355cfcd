// Stand-in for Applied Energistics 2 (appeng.helpers.patternprovider.PatternContainer), written for this project from the calls the mod makes; not the real code.
package appeng.helpers.patternprovider;

import appeng.api.inventories.InternalInventory;

/** A device whose patterns a pattern access terminal shows. */
public interface PatternContainer {
    InternalInventory getTerminalPatternInventory();
}
