// Stand-in for Ender IO (com.enderio.enderio.foundation.inventory.MachineInventoryLayout), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation.inventory;

/** A machine inventory's size and which slot (if any, else -1) holds the capacitor. */
public record MachineInventoryLayout(int slots, int capacitorSlot) {
    public int getCapacitorSlot() {
        return capacitorSlot;
    }

    public boolean supportsCapacitor() {
        return capacitorSlot >= 0;
    }
}
