package com.torvanor.engineerstoolkit.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Shared inventory helpers for configuration adapters that return replaced items. */
public final class InventoryReturns {
    private InventoryReturns() {
    }

    /**
     * Puts a replaced item into the consumed slot if it is empty; otherwise merges it into
     * matching stacks among the first 36 slots, then into the first empty one of those.
     * Any remainder that does not fit is returned to the caller.
     */
    public static ItemStack store(List<ItemStack> plannedPlayerInventory, ItemStack returned, int consumedSlot) {
        // Nothing to place, so no slot is used.
        if (returned.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Works on a copy so the caller's stack is never shrunk.
        ItemStack remainder = returned.copy();
        // consumedSlot is not limited to the first 36 slots the loops below use.
        if (plannedPlayerInventory.get(consumedSlot).isEmpty()) {
            plannedPlayerInventory.set(consumedSlot, remainder);
            return ItemStack.EMPTY;
        }
        for (int slot = 0; slot < Math.min(Inventory.INVENTORY_SIZE, plannedPlayerInventory.size()); slot++) {
            ItemStack target = plannedPlayerInventory.get(slot);
            if (target.isEmpty() || !ItemStack.isSameItemSameComponents(target, remainder)) {
                continue;
            }
            // Example: max stack 64, target holds 60, remainder 10: moves 4 and leaves 6. Math.max
            // keeps an overfull target from producing a negative move.
            int moved = Math.min(remainder.getCount(), Math.max(0, target.getMaxStackSize() - target.getCount()));
            target.grow(moved);
            remainder.shrink(moved);
            if (remainder.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        for (int slot = 0; slot < Math.min(Inventory.INVENTORY_SIZE, plannedPlayerInventory.size()); slot++) {
            if (plannedPlayerInventory.get(slot).isEmpty()) {
                // The whole remainder goes into the first empty slot.
                plannedPlayerInventory.set(slot, remainder);
                return ItemStack.EMPTY;
            }
        }
        // A non-empty result has no room left; the caller must deliver it another way.
        return remainder;
    }

    /** Collects return drops, spawns them once, and can discard the spawned entities again. */
    public static final class Drops {
        private final List<ItemStack> pending = new ArrayList<>();
        private final List<ItemEntity> spawned = new ArrayList<>();
        private boolean delivered;

        /**
         * Stores copies, so later changes to the argument do not alter what is dropped.
         */
        public void add(ItemStack stack) {
            if (!stack.isEmpty()) {
                pending.add(stack.copy());
            }
        }

        /**
         * Repeat calls do nothing until rollback. If a drop returns null, the exception leaves
         * earlier drops tracked for rollback and delivered false.
         */
        public void spawn(Player player) {
            if (delivered) {
                return;
            }
            for (ItemStack stack : pending) {
                ItemEntity entity = player.drop(stack.copy(), false);
                if (entity == null) {
                    throw new IllegalStateException("Could not return a replaced item to the player");
                }
                spawned.add(entity);
            }
            delivered = true;
        }

        /**
         * Discards spawned entities and allows spawn again; pending items are kept, so a later
         * spawn drops the same stacks.
         */
        public void rollback() {
            for (ItemEntity entity : spawned) {
                entity.discard();
            }
            spawned.clear();
            delivered = false;
        }
    }
}
