/*
 * Funds a batch of upgrade items, one at a time, from an optional network item source or from the
 * player's inventory, and applies or undoes the batch as one unit. The constructor snapshots every
 * inventory slot twice: before stays untouched for rollback, while available is a working copy
 * that reserve shrinks and cancel regrows. Callers reserve and cancel freely, then call extractAll
 * once to pull network items and write available into the inventory, and finish with commit or
 * rollback. Both commit and rollback push the inventory changes to the open menus.
 */
package com.torvanor.engineerstoolkit.compat.functionalstorage;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

final class DrawerUpgradeFunding {
    private final Player player;
    private final UpgradeItemSource source;
    private final Set<Item> preservedItemTypes;

    /**
     * A single reserved item; slot is -1 for network requests and an inventory index otherwise.
     */
    record Request(int slot, ItemStack stack, boolean network) {}

    private final List<ItemStack> before = new ArrayList<>();
    private final List<ItemStack> available = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private boolean inventoryWritten;

    DrawerUpgradeFunding(UseOnContext context, Set<Item> preservedItemTypes) {
        player = context.getPlayer();
        if (player == null) throw ConfigurationException.invalid();
        source = UpgradeItemSources.create(context);
        this.preservedItemTypes = Set.copyOf(preservedItemTypes);
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            before.add(player.getInventory().getItem(slot).copy());
            available.add(before.getLast().copy());
        }
    }

    Request reserve(ItemStack definition) {
        // The network is tried first, but only when a source exists and the item type is not in
        // preservedItemTypes; those types always come from the inventory.
        ItemStack network = source != null && !preservedItemTypes.contains(definition.getItem())
                ? source.simulateMatchingItem(definition.copyWithCount(1))
                : ItemStack.EMPTY;
        Request request = null;
        if (!network.isEmpty()) {
            // The simulated stack must be exactly one of the requested item, otherwise the whole
            // funding fails.
            if (network.getItem() != definition.getItem() || network.getCount() != 1) {
                throw ConfigurationException.invalid();
            }
            request = new Request(-1, network.copy(), true);
        } else {
            for (int slot = 0; slot < available.size(); slot++) {
                // Only main inventory slots and the offhand are searched, so armor slots are never
                // drawn from. The first matching slot wins: with 3 in slot 5, two reservations
                // leave 1 there.
                if (slot >= Inventory.INVENTORY_SIZE && slot != Inventory.SLOT_OFFHAND) continue;
                ItemStack candidate = available.get(slot);
                if (candidate.isEmpty() || candidate.getItem() != definition.getItem()) continue;
                request = new Request(slot, candidate.copyWithCount(1), false);
                candidate.shrink(1);
                break;
            }
        }
        if (request != null) {
            requests.add(request);
        }
        // Null means neither the network nor the inventory had the item, and nothing is recorded.
        return request;
    }

    void cancel(Request request) {
        if (!requests.remove(request)) {
            throw ConfigurationException.invalid();
        }
        if (!request.network) {
            ItemStack slot = available.get(request.slot);
            // A slot shrunk to empty is refilled with a copy of the reserved single item instead
            // of being grown.
            if (slot.isEmpty()) available.set(request.slot, request.stack.copy());
            else slot.grow(1);
        }
    }

    void extractAll() {
        for (int slot = 0; slot < before.size(); slot++) {
            // Fails if the live inventory differs from the construction snapshot, since available
            // was derived from it and writing it back would overwrite those changes.
            if (!ItemStack.matches(before.get(slot), player.getInventory().getItem(slot))) {
                throw ConfigurationException.invalid();
            }
        }
        for (Request request : requests) {
            if (request.network) {
                ItemStack extracted = source.extract(request.stack);
                if (!ItemStack.matches(extracted, request.stack)) throw ConfigurationException.invalid();
            }
        }
        // The flag is set before writing so a rollback after a partial write still restores the
        // snapshot; a failed network extraction above leaves it false and the inventory untouched.
        inventoryWritten = true;
        write(available);
    }

    boolean outOfRange() {
        return source != null && source.isOutOfRange();
    }

    void commit() {
        sync();
        if (source != null) source.commit();
    }

    void rollback() {
        if (inventoryWritten) {
            write(before);
        }
        if (source != null) {
            source.rollback();
        }
        sync();
    }

    private void write(List<ItemStack> stacks) {
        for (int slot = 0; slot < stacks.size(); slot++) {
            player.getInventory().setItem(slot, stacks.get(slot).copy());
        }
    }

    private void sync() {
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        if (player.containerMenu != player.inventoryMenu) {
            player.containerMenu.broadcastChanges();
        }
    }
}
