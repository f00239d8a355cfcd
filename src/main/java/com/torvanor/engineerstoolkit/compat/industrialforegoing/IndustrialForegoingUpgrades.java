/*
 * Records, checks and applies the augments of an Industrial Foregoing machine as a tag that maps
 * each augment type to an item id. capture reads the augment slots into such a tag, and validate
 * checks one before it is used. A Plan is built by prepare from the player's inventory and the
 * machine's slots. Its constructor decides which slot each requested augment goes into and where
 * the item comes from: the upgrade source or the player's inventory. install checks that nothing
 * changed since planning, writes the slots and then the inventory. finish then spawns the returned
 * items and commits the source, while rollback restores only what install had already written.
 */
package com.torvanor.engineerstoolkit.compat.industrialforegoing;

import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.block.tile.MachineTile;
import com.hrznstudio.titanium.item.AugmentWrapper;
import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.InventoryReturns;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

final class IndustrialForegoingUpgrades {
    private IndustrialForegoingUpgrades() {}

    /**
     * Returns the one augment type of a stack. A stack with no types, or with several, throws, so
     * each augment handled here belongs to exactly one family.
     */
    private static String family(ItemStack stack) {
        var types = AugmentWrapper.getAugment(stack); if (types.size() != 1) throw ConfigurationException.invalid();
        return types.keySet().iterator().next();
    }

    /**
     * Accepts only registered ids in the industrialforegoing namespace, or in mifa when
     * IndustrialForegoingCompatibility.version("mifa", "2.1.0") holds. The item must also be an
     * augment with exactly one type. The fresh one-item stack it returns is the standard form of
     * that id, used later for comparisons.
     */
    private static ItemStack requested(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key) || (!key.getNamespace().equals("industrialforegoing")
            && (!key.getNamespace().equals("mifa") || !IndustrialForegoingCompatibility.version("mifa", "2.1.0")))) throw ConfigurationException.invalid();
        var stack = new ItemStack(BuiltInRegistries.ITEM.get(key));
        if (!AugmentWrapper.isAugment(stack)) throw ConfigurationException.invalid();
        family(stack); return stack;
    }

    /**
     * A tile that is not a machine yields an empty tag. Slots are read in order, and empty slots
     * are skipped.
     */
    static CompoundTag capture(ActiveTile<?> tile) {
        CompoundTag result = new CompoundTag();
        if (tile instanceof MachineTile<?> machine) for (int slot = 0; slot < machine.getAugmentInventory().getSlots(); slot++) {
            ItemStack stack = machine.getAugmentInventory().getStackInSlot(slot); if (stack.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(); ItemStack standard = requested(id);
            // An installed augment whose augment map differs from a fresh stack of the same item
            // throws rather than being recorded. A second augment of an already recorded family
            // also throws, so each key holds exactly one id.
            if (!AugmentWrapper.getAugment(stack).equals(AugmentWrapper.getAugment(standard)) || result.contains(family(stack))) throw ConfigurationException.invalid();
            result.putString(family(stack), id);
        }
        return result;
    }

    /**
     * A tile that is not a machine has capacity 0, so any entry fails. Each value must be a string
     * tag naming an augment whose type equals its key.
     */
    static void validate(ActiveTile<?> tile, CompoundTag data) {
        // For example, a machine with 3 augment slots accepts at most 3 entries, so a tag with 4
        // keys fails before any id is looked up.
        int capacity = tile instanceof MachineTile<?> machine ? machine.getAugmentInventory().getSlots() : 0;
        if (data.size() > capacity) throw ConfigurationException.invalid();
        for (String type : data.getAllKeys()) if (!data.contains(type, Tag.TAG_STRING) || !family(requested(data.getString(type))).equals(type)) throw ConfigurationException.invalid();
    }

    static Plan prepare(UseOnContext context, ActiveTile<?> tile, CompoundTag data) {
        return new Plan(context, tile, data);
    }

    /**
     * Describes one slot write. inventorySlot is -1 when the item comes from the upgrade source,
     * and installed is always a single item.
     */
    private record Change(int destination, int inventorySlot, ItemStack request, ItemStack installed, boolean network) {}

    static final class Plan {
        private final Player player; private final MachineTile<?> machine; private final UpgradeItemSource source;
        private final List<ItemStack> before = new ArrayList<>(), planned = new ArrayList<>(), originalUpgrades = new ArrayList<>();
        private final List<Change> changes = new ArrayList<>(); private final InventoryReturns.Drops drops = new InventoryReturns.Drops();
        private boolean missing, outOfRange, inventoryWritten, upgradesWritten;

        /**
         * Everything is decided here without touching the world. The only side effect is feedback
         * for requests that cannot be met.
         */
        Plan(UseOnContext context, ActiveTile<?> tile, CompoundTag data) {
            player = context.getPlayer(); if (player == null) throw ConfigurationException.invalid();
            machine = tile instanceof MachineTile<?> value ? value : null; source = UpgradeItemSources.create(context);
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                // before is kept untouched so install can detect changes. planned is a separate
                // copy that is shrunk as items are taken and filled with returned augments.
                ItemStack stack = player.getInventory().getItem(slot).copy(); before.add(stack); planned.add(stack.copy());
            }
            // A non-machine tile gets a plan with no changes, so install only checks the inventory
            // and returns.
            if (machine == null) return;
            for (int slot = 0; slot < machine.getAugmentInventory().getSlots(); slot++) originalUpgrades.add(machine.getAugmentInventory().getStackInSlot(slot).copy());
            // targets holds what each slot will contain after the changes planned so far, so later
            // requests see slots claimed by earlier ones.
            List<ItemStack> targets = originalUpgrades.stream().map(ItemStack::copy).collect(Collectors.toCollection(ArrayList::new));
            Set<Integer> used = new HashSet<>();
            // Keys are sorted, so slot choice does not depend on the tag's key order.
            for (String type : new TreeSet<>(data.getAllKeys())) {
                ItemStack request = requested(data.getString(type)); int destination = -1;
                // Finds the slot already holding this family. Two slots with the same family make
                // the machine state ambiguous and throw.
                for (int slot = 0; slot < targets.size(); slot++) {
                    ItemStack existing = targets.get(slot);
                    if (!existing.isEmpty() && AugmentWrapper.getAugment(existing).containsKey(type)) {
                        if (destination >= 0) throw ConfigurationException.invalid(); destination = slot;
                    }
                }
                // The slot already holds the exact augment, so nothing needs to change for this
                // family.
                if (destination >= 0 && matches(targets.get(destination), request)) continue;
                if (destination < 0) {
                    // A family not yet present must be accepted by the machine, and then it takes
                    // the first empty slot not yet claimed.
                    if (!machine.canAcceptAugment(request)) { missing = true; GadgetFeedback.blocked(request, "incompatible"); continue; }
                    for (int slot = 0; slot < targets.size(); slot++) if (targets.get(slot).isEmpty() && !used.contains(slot)) { destination = slot; break; }
                }
                // For example, with two empty slots and three new families, the first two keys in
                // sorted order take slots 0 and 1. The third finds no slot and is reported as
                // no_slot.
                if (destination < 0 || used.contains(destination)) { missing = true; GadgetFeedback.blocked(request, "no_slot"); continue; }
                // The source is only simulated here; the real extraction happens in install. An
                // item it offers must match the request exactly, or planning throws.
                ItemStack supplied = source == null ? ItemStack.EMPTY : source.simulate(request);
                boolean network = !supplied.isEmpty(); int inventorySlot = -1;
                if (network && !matches(supplied, request)) throw ConfigurationException.invalid();
                // Only the main inventory and the offhand slot are searched, not armour.
                if (!network) for (int slot = 0; slot < planned.size(); slot++) if ((slot < Inventory.INVENTORY_SIZE || slot == Inventory.SLOT_OFFHAND) && matches(planned.get(slot), request)) {
                    // One item is taken from the first matching slot of planned. Two requests for
                    // the same item therefore need two items in the inventory.
                    inventorySlot = slot; supplied = planned.get(slot).copyWithCount(1); planned.get(slot).shrink(1); break;
                }
                // outOfRange is OR-ed across all requests, so one out-of-range miss is enough to
                // change the feedback.
                if (supplied.isEmpty()) { GadgetFeedback.missing(request); missing = true; outOfRange |= source != null && source.isOutOfRange(); continue; }
                used.add(destination); changes.add(new Change(destination, inventorySlot, request, supplied.copyWithCount(1), network));
                targets.set(destination, supplied.copyWithCount(1));
            }
            // Each displaced augment is stored into planned, starting from the slot the new item
            // came from, or slot 0 for items from the source. Whatever the call returns is kept in
            // drops for finish to spawn. An empty destination slot contributes an empty stack.
            for (Change change : changes) drops.add(InventoryReturns.store(planned, originalUpgrades.get(change.destination), Math.max(0, change.inventorySlot)));
        }

        /**
         * Compares item and augment map but not count. An empty stack never matches.
         */
        private static boolean matches(ItemStack actual, ItemStack request) {
            return !actual.isEmpty() && actual.getItem() == request.getItem()
                && AugmentWrapper.getAugment(actual).equals(AugmentWrapper.getAugment(request));
        }

        void install() {
            // The inventory must still equal the snapshot, since planned was derived from it and
            // will overwrite it.
            for (int slot = 0; slot < before.size(); slot++) if (!ItemStack.matches(before.get(slot), player.getInventory().getItem(slot))) throw ConfigurationException.invalid();
            if (machine == null || changes.isEmpty()) return;
            for (int slot = 0; slot < originalUpgrades.size(); slot++) if (!ItemStack.matches(originalUpgrades.get(slot), machine.getAugmentInventory().getStackInSlot(slot))) throw ConfigurationException.invalid();
            // Every item is obtained before any slot is written. A failed extraction therefore
            // throws while the machine is still unchanged.
            List<ItemStack> funded = new ArrayList<>();
            for (Change change : changes) {
                ItemStack stack = change.network ? source.extract(change.request) : change.installed;
                if (!matches(stack, change.request) || stack.getCount() != 1) throw ConfigurationException.invalid(); funded.add(stack.copy());
            }
            // Set before the first write, so rollback restores every original slot even if a later
            // step throws partway through.
            upgradesWritten = true;
            // All destinations are emptied first, so the acceptance checks below see none of the
            // augments being replaced.
            for (Change change : changes) machine.getAugmentInventory().setStackInSlot(change.destination, ItemStack.EMPTY);
            for (int index = 0; index < changes.size(); index++) {
                Change change = changes.get(index); ItemStack stack = funded.get(index);
                if (!machine.canAcceptAugment(stack) || !machine.getAugmentInventory().isItemValid(change.destination, stack)) throw ConfigurationException.invalid();
                machine.getAugmentInventory().setStackInSlot(change.destination, stack);
                // Reads the slot back and throws if it does not hold exactly the stack that was
                // written.
                if (!ItemStack.matches(stack, machine.getAugmentInventory().getStackInSlot(change.destination))) throw ConfigurationException.invalid();
            }
            // planned already lacks the items taken from the inventory and contains the stored
            // returns.
            inventoryWritten = true; writeInventory(planned);
        }

        void finish() {
            // Marks the inventory as changed and broadcasts the menu so the client sees the new
            // contents.
            drops.spawn(player); if (source != null) source.commit(); player.getInventory().setChanged(); player.inventoryMenu.broadcastChanges();
        }

        void rollback() {
            // Each repair runs even if an earlier one throws. The first exception is rethrown
            // after all of them run, with later ones attached as suppressed.
            List<Runnable> repairs = new ArrayList<>();
            repairs.add(drops::rollback);
            if (upgradesWritten) for (int slot = 0; slot < originalUpgrades.size(); slot++) {
                int index = slot;
                repairs.add(() -> machine.getAugmentInventory().setStackInSlot(index, originalUpgrades.get(index).copy()));
            }
            if (inventoryWritten) repairs.add(() -> writeInventory(before));
            if (source != null) repairs.add(source::rollback);
            repairs.add(() -> { player.getInventory().setChanged(); player.inventoryMenu.broadcastChanges(); });
            RuntimeException failure = null;
            for (Runnable repair : repairs) try { repair.run(); } catch (RuntimeException problem) {
                if (failure == null) failure = problem; else failure.addSuppressed(problem);
            }
            if (failure != null) throw failure;
        }

        private void writeInventory(List<ItemStack> inventory) {
            // Copies each stack so before and planned stay usable after being written.
            for (int slot = 0; slot < inventory.size(); slot++) player.getInventory().setItem(slot, inventory.get(slot).copy());
        }

        Component feedback() {
            // Uses the missing-upgrades message if any request failed, otherwise the pasted
            // message, and passes the range flag along.
            return UpgradeItemSources.rangeFeedback(Component.translatable("message.engineerstoolkit.configuration_gadget."
                + (missing ? "industrial_missing_upgrades" : "pasted")), outOfRange);
        }
    }
}
