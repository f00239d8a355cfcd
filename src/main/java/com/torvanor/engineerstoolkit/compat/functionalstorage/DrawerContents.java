/*
 * Captures a Functional Storage drawer's state before a configuration paste, applies lock state,
 * generator-upgrade seeds and ender frequency, and then checks the result. The constructor records
 * an expected snapshot of the drawer's handler and a working copy of the fluid filters. For ender
 * drawers it also records the shared handlers of the current and target frequencies, with
 * serialized copies of each. generatorSlot and rememberGenerator plan a slot to seed for a
 * generator upgrade, and apply writes that plan into both the drawer and expected. verifyResult
 * compares the drawer against expected and confirms the shared handlers are unchanged.
 */
package com.torvanor.engineerstoolkit.compat.functionalstorage;

import com.buuz135.functionalstorage.block.DrawerBlock;
import com.buuz135.functionalstorage.block.tile.ControllableDrawerTile;
import com.buuz135.functionalstorage.block.tile.DrawerTile;
import com.buuz135.functionalstorage.block.tile.EnderDrawerTile;
import com.buuz135.functionalstorage.block.tile.FluidDrawerTile;
import com.buuz135.functionalstorage.inventory.BigInventoryHandler;
import com.buuz135.functionalstorage.inventory.EnderInventoryHandler;
import com.buuz135.functionalstorage.world.EnderSavedData;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

final class DrawerContents {
    private final ControllableDrawerTile<?> drawer;
    private final UseOnContext context;
    private final HolderLookup.Provider provider;
    /**
     * The serialized handler state the drawer should end up with. apply edits it to include the
     * obsidian seed and the fluid filters it writes.
     */
    private final CompoundTag expected;
    private final boolean locked;
    /**
     * Fluid filters per slot, or null for drawers that do not hold fluid.
     */
    private final FluidStack[] filters;
    /**
     * Stays -1 until rememberGenerator picks an item slot to seed with obsidian.
     */
    private int obsidianSlot = -1;
    private final String frequency;
    private final EnderSavedData manager;
    /**
     * Maps the current and target frequency of an ender drawer to its handler. verifyShared checks
     * that the manager still maps each key to the same instance.
     */
    private final Map<String, EnderInventoryHandler> handlers = new LinkedHashMap<>();
    /**
     * A serialized copy of each shared handler taken at construction, which verifyShared compares
     * again to detect changes to the shared inventories.
     */
    private final Map<EnderInventoryHandler, CompoundTag> shared = new LinkedHashMap<>();

    DrawerContents(ControllableDrawerTile<?> drawer, UseOnContext context, CompoundTag profile) {
        this.drawer = drawer;
        this.context = context;
        provider = context.getLevel().registryAccess();
        locked = profile.getBoolean("Locked");
        expected = snapshot(drawer, provider);
        if (drawer instanceof FluidDrawerTile fluid) {
            filters = Arrays.stream(fluid.getFluidHandler().getFilterStack()).map(FluidStack::copy).toArray(FluidStack[]::new);
            for (int i = 0; i < filters.length; i++) {
                // For a locked profile, a slot with an empty filter but stored water gets a water
                // filter of amount 1. Unlocked profiles keep their filters as they are.
                if (locked && filters[i].isEmpty()) {
                    FluidStack stored = storedFluid(expected, i, provider);
                    if (!stored.isEmpty()) filters[i] = stored.copyWithAmount(1);
                }
            }
        } else filters = null;
        if (drawer instanceof EnderDrawerTile ender) {
            frequency = profile.getString("Frequency");
            manager = EnderSavedData.getInstance(context.getLevel());
            // List.of keeps both entries even when the two frequencies are equal; the map then
            // ends up with a single entry.
            for (String key : List.of(ender.getFrequency(), frequency)) {
                EnderInventoryHandler handler = manager.getItemHandlers().get(key);
                if (handler == null) {
                    throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.functional_frequency_missing");
                }
                handlers.put(key, handler);
                shared.put(handler, handler.serializeNBT(provider).copy());
            }
            // A drawer holding a void upgrade may not move onto a frequency that is not void yet.
            if (!frequency.equals(ender.getFrequency()) && !handlers.get(frequency).isVoid()) {
                for (int i = 0; i < ender.getUtilityUpgrades().getSlots(); i++) {
                    if (FunctionalStorageAdapter.path(ender.getUtilityUpgrades().getStackInSlot(i))
                            .equals("void_upgrade")) {
                        throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.functional_frequency_void_pending");
                    }
                }
            }
        } else {
            frequency = null;
            manager = null;
        }
    }

    static CompoundTag snapshot(ControllableDrawerTile<?> drawer, HolderLookup.Provider provider) {
        // Returns a deep copy of the handler data; drawers of any other kind yield an empty tag.
        if (drawer instanceof DrawerTile item) {
            return item.getHandler().serializeNBT(provider).copy();
        }
        if (drawer instanceof FluidDrawerTile fluid) {
            return fluid.getFluidHandler().serializeNBT(provider).copy();
        }
        return new CompoundTag();
    }

    static FluidStack storedFluid(CompoundTag data, int slot, HolderLookup.Provider provider) {
        // Reads the tag under the slot number, then its Fluid entry. Missing keys give empty
        // compounds, which parse to an empty FluidStack.
        return FluidStack.parseOptional(provider, data.getCompound(Integer.toString(slot)).getCompound("Fluid"));
    }

    static CompoundTag withoutCapacity(CompoundTag data) {
        CompoundTag copy = data.copy();
        // Used by verifyResult to compare fluid data while ignoring Capacity, which restoreFluid
        // takes from the live handler rather than from expected.
        copy.remove("Capacity");
        return copy;
    }

    /**
     * Collects the item types held by the drawer and by the shared ender inventories, skipping
     * empty stacks.
     */
    Set<Item> protectedItems() {
        HashSet<Item> items = new HashSet<>();
        if (drawer instanceof DrawerTile item) {
            item.getHandler().getStoredStacks().forEach(s -> {
                if (!s.getStack().isEmpty()) items.add(s.getStack().getItem());
            });
        }
        for (EnderInventoryHandler handler : shared.keySet()) {
            handler.getStoredStacks().forEach(s -> {
                if (!s.getStack().isEmpty()) items.add(s.getStack().getItem());
            });
        }
        return items;
    }

    void verifyShared() {
        for (var entry : handlers.entrySet()) {
            // This is an identity comparison, so a frequency whose handler object was replaced
            // counts as a change.
            if (manager.getItemHandlers().get(entry.getKey()) != entry.getValue()) {
                throw ConfigurationException.invalid();
            }
        }
        for (var entry : shared.entrySet()) {
            if (!entry.getValue().equals(entry.getKey().serializeNBT(provider))) {
                throw ConfigurationException.invalid();
            }
        }
    }

    private static FluidStack output(String path) {
        return switch (path) {
            case "water_generator_upgrade" -> new FluidStack(Fluids.WATER, 1);
            case "dripping_upgrade" -> new FluidStack(Fluids.LAVA, 1);
            default -> FluidStack.EMPTY;
        };
    }

    int generatorSlot(String path) {
        // Returns -2 when no slot needs seeding, -1 when seeding is needed but no slot is free,
        // and otherwise the slot index. Nothing is seeded unless the profile locks the drawer, and
        // ender drawers are never seeded.
        if (!locked || drawer instanceof EnderDrawerTile) return -2;
        if (drawer instanceof DrawerTile item && path.equals("obsidian_upgrade")) {
            // Obsidian is already planned or already stored, so no seed is needed.
            if (obsidianSlot >= 0 || item.getHandler().getStoredStacks().stream()
                    .anyMatch(s -> ItemStack.isSameItemSameComponents(s.getStack(), new ItemStack(Items.OBSIDIAN)))) {
                return -2;
            }
            List<BigInventoryHandler.BigStack> stored = item.getHandler().getStoredStacks();
            for (int i = 0; i < stored.size(); i++) {
                // Picks the first slot that is fully empty, with a zero amount and no item.
                if (stored.get(i).getAmount() == 0 && stored.get(i).getStack().isEmpty()) return i;
            }
            return -1;
        }
        FluidStack output = output(path);
        // Item drawers with any other upgrade reach this line with null filters and get -2, as do
        // fluid drawers with an upgrade that is not a generator.
        if (filters == null || output.isEmpty()) return -2;
        for (FluidStack filter : filters) {
            // For example, with filters [water, empty], water_generator_upgrade returns -2 here.
            // dripping_upgrade asks for lava and goes on to return 1, provided slot 1 also stores
            // no fluid.
            if (FluidStack.isSameFluidSameComponents(filter, output)) return -2;
        }
        for (int i = 0; i < filters.length; i++) {
            if (filters[i].isEmpty() && storedFluid(expected, i, provider).isEmpty()) return i;
        }
        return -1;
    }

    void rememberGenerator(String path, int slot) {
        if (slot < 0) return;
        // The item branch returns a non-negative slot only when filters is null, so such a slot
        // becomes obsidianSlot. A fluid slot gets the upgrade's fluid as its filter, which makes a
        // later generatorSlot call for the same upgrade return -2.
        if (filters == null) obsidianSlot = slot; else filters[slot] = output(path);
    }

    void apply() {
        if (drawer instanceof EnderDrawerTile ender) {
            // Ender drawers only switch frequency and mirror the target handler's lock onto the
            // block state; the profile's Locked flag is not applied to them.
            ender.setFrequency(frequency);
            BlockState state = ender.getBlockState();
            if (state.hasProperty(DrawerBlock.LOCKED)) {
                context.getLevel().setBlock(ender.getBlockPos(), state.setValue(
                        DrawerBlock.LOCKED, handlers.get(frequency).isLocked()), Block.UPDATE_ALL);
            }
            ender.setNeedsUpgradeCache(true);
            return;
        }
        if (drawer instanceof DrawerTile item && obsidianSlot >= 0) {
            var slot = item.getHandler().getStoredStacks().get(obsidianSlot);
            // The planned slot must still be empty; anything inserted since planning aborts the
            // paste.
            if (slot.getAmount() != 0 || !slot.getStack().isEmpty()) throw ConfigurationException.invalid();
            slot.setStack(new ItemStack(Items.OBSIDIAN));
            item.getHandler().onChange();
            // expected is updated as well, so verifyResult accepts the new obsidian stack.
            expected.getCompound(BigInventoryHandler.BIG_ITEMS)
                    .getCompound(Integer.toString(obsidianSlot))
                    .put(BigInventoryHandler.STACK, new ItemStack(Items.OBSIDIAN).saveOptional(provider));
        }
        drawer.setLocked(locked);
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                // Each filter is written into expected under "Locked" plus the slot index.
                // restoreFluid then loads expected into the handler, applying filters and contents
                // together.
                expected.put("Locked" + i, FluidStack.OPTIONAL_CODEC.encodeStart(
                        RegistryOps.create(NbtOps.INSTANCE, provider), filters[i]).getOrThrow());
            }
            restoreFluid();
        }
    }

    void restoreFluid() {
        if (drawer instanceof FluidDrawerTile fluid) {
            CompoundTag data = expected.copy();
            // Keeps the handler's present Capacity instead of the captured one, so restoring the
            // contents does not reset the capacity.
            data.putInt("Capacity", fluid.getFluidHandler().serializeNBT(provider).getInt("Capacity"));
            fluid.getFluidHandler().deserializeNBT(provider, data);
            fluid.markForUpdate();
        }
    }

    void verifyResult() {
        verifyShared();
        if (drawer instanceof EnderDrawerTile ender) {
            // For ender drawers, the drawer must be on the target frequency, use that exact
            // handler instance and match its lock state.
            if (!frequency.equals(ender.getFrequency())
                    || ender.getStorage() != handlers.get(frequency)
                    || ender.isLocked() != handlers.get(frequency).isLocked()) {
                throw ConfigurationException.invalid();
            }
        } else {
            CompoundTag actual = snapshot(drawer, provider);
            // Fluid drawers are compared without Capacity, since restoreFluid kept the live value.
            if (filters == null ? !expected.equals(actual)
                    : !withoutCapacity(expected).equals(withoutCapacity(actual))) {
                throw ConfigurationException.invalid();
            }
        }
    }
}
