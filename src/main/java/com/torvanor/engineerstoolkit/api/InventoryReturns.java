/*
 * Public-API front for the compat InventoryReturns. store passes straight through, placing a
 * returned item into a planned inventory list and giving back what did not fit. Each Drops owns
 * its own compat Drops, so callers add remainders, spawn them at the player once, and can discard
 * the spawned items with rollback.
 */
package com.torvanor.engineerstoolkit.api;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Inventory helpers for configuration adapters that return replaced items. */
public final class InventoryReturns {
    private InventoryReturns() {
    }

    public static ItemStack store(List<ItemStack> plannedInventory, ItemStack returned, int consumedSlot) {
        return com.torvanor.engineerstoolkit.compat.InventoryReturns.store(plannedInventory, returned, consumedSlot);
    }

    public static final class Drops {
        private final com.torvanor.engineerstoolkit.compat.InventoryReturns.Drops delegate =
                new com.torvanor.engineerstoolkit.compat.InventoryReturns.Drops();

        public void add(ItemStack remainder) {
            delegate.add(remainder);
        }

        public void spawn(Player player) {
            delegate.spawn(player);
        }

        public void rollback() {
            delegate.rollback();
        }
    }
}
