// Stand-in for Titanium (com.hrznstudio.titanium.component.inventory.MultiInventoryComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The inventories of a tile, in the order they were added. */
public class MultiInventoryComponent<T> {
    private final List<InventoryComponent<T>> inventoryHandlers = new ArrayList<>();

    public void add(InventoryComponent<T> inventory) {
        inventoryHandlers.add(inventory);
    }

    public List<InventoryComponent<T>> getInventoryHandlers() {
        return Collections.unmodifiableList(inventoryHandlers);
    }
}
