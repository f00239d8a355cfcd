// Stand-in for Applied Energistics 2 (appeng.api.networking.storage.IStorageService), written for this project from the calls the mod makes; not the real code.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

/** A grid's item storage. */
public interface IStorageService {
    MEStorage getInventory();

    /** What the grid currently stores. */
    KeyCounter getCachedInventory();
}
