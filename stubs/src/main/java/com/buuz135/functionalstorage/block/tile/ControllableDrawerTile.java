// Stand-in for Functional Storage (ControllableDrawerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.item.ConfigurationToolItem.ConfigurationAction;
import com.buuz135.functionalstorage.item.FSAttachments;
import com.buuz135.functionalstorage.item.UpgradeItem;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What every drawer (and the controller) has: lock, display options, priority, controller link and
 * two upgrade banks. Storage upgrades multiply the capacity (see getStorageMultiplier); utility
 * upgrades take any other upgrade item.
 */
public abstract class ControllableDrawerTile<T extends ControllableDrawerTile<T>> extends ActiveTile<T> {
    private final InventoryComponent<T> storageUpgrades;
    private final InventoryComponent<T> utilityUpgrades;
    private final DrawerOptions drawerOptions = new DrawerOptions();
    private boolean locked;
    private int priority;
    private BlockPos controllerPos;
    private float storageMultiplier = 1;

    protected ControllableDrawerTile(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state, int storageSlots, int utilitySlots) {
        super(base, type, pos, state);
        storageUpgrades = bank("storage_upgrades", storageSlots, true);
        utilityUpgrades = bank("utility_upgrades", utilitySlots, false);
    }

    private InventoryComponent<T> bank(String name, int slots, boolean storage) {
        InventoryComponent<T> bank = new InventoryComponent<>(name, slots) {
            @Override
            protected void onContentsChanged(int slot) {
                onUpgradeSlotChanged();
                setChanged();
            }
        };
        bank.setSlotLimit(1);
        bank.setInputFilter((stack, slot) -> stack.getItem() instanceof UpgradeItem
            && (storage ? isStorageUpgrade(stack) : !isStorageUpgrade(stack) && acceptsUtility(stack)));
        return bank;
    }

    /** The component whose value multiplies this drawer's capacity. */
    protected DataComponentType<Integer> storageModifier() {
        return FSAttachments.ITEM_STORAGE_MODIFIER;
    }

    protected boolean isStorageUpgrade(ItemStack stack) {
        return stack.has(storageModifier()) || path(stack).equals("creative_vending_upgrade");
    }

    protected boolean acceptsUtility(ItemStack stack) {
        return !stack.has(FSAttachments.ITEM_STORAGE_MODIFIER) && !stack.has(FSAttachments.FLUID_STORAGE_MODIFIER);
    }

    protected static String path(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    protected boolean hasUpgrade(InventoryComponent<?> bank, String path) {
        for (int slot = 0; slot < bank.getSlots(); slot++) {
            if (path(bank.getStackInSlot(slot)).equals(path)) return true;
        }
        return false;
    }

    protected void onUpgradeSlotChanged() {
    }

    public InventoryComponent<T> getStorageUpgrades() {
        return storageUpgrades;
    }

    public InventoryComponent<T> getUtilityUpgrades() {
        return utilityUpgrades;
    }

    /** Recomputes the storage multiplier (the product of the storage upgrades' modifiers). */
    public void recalculateUpgrades() {
        float multiplier = 1;
        for (int slot = 0; slot < storageUpgrades.getSlots(); slot++) {
            Integer modifier = storageUpgrades.getStackInSlot(slot).get(storageModifier());
            if (modifier != null) multiplier *= modifier;
        }
        storageMultiplier = multiplier;
    }

    public float getStorageMultiplier() {
        return storageMultiplier;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setChanged();
    }

    public DrawerOptions getDrawerOptions() {
        return drawerOptions;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        setChanged();
    }

    /** The controller this drawer is linked to, or null. */
    public BlockPos getControllerPos() {
        return controllerPos;
    }

    public void setControllerPos(BlockPos controllerPos) {
        this.controllerPos = controllerPos;
        setChanged();
    }

    /** Lets comparators next to the drawer read its new output. */
    public void updateComparatorOutput() {
        if (getLevel() != null) getLevel().updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("locked", locked);
        tag.put("drawerOptions", drawerOptions.save());
        tag.putInt("priority", priority);
        if (controllerPos != null) tag.putLong("controller", controllerPos.asLong());
        tag.put("storageUpgrades", storageUpgrades.serializeNBT(registries));
        tag.put("utilityUpgrades", utilityUpgrades.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        locked = tag.getBoolean("locked");
        drawerOptions.load(tag.getCompound("drawerOptions"));
        priority = tag.getInt("priority");
        controllerPos = tag.contains("controller") ? BlockPos.of(tag.getLong("controller")) : null;
        if (tag.contains("storageUpgrades")) storageUpgrades.deserializeNBT(registries, tag.getCompound("storageUpgrades"));
        if (tag.contains("utilityUpgrades")) utilityUpgrades.deserializeNBT(registries, tag.getCompound("utilityUpgrades"));
        recalculateUpgrades();
    }

    /** The display toggles (on by default) and the indicator mode (0 by default). */
    public static class DrawerOptions {
        private final Map<ConfigurationAction, Boolean> active = new EnumMap<>(ConfigurationAction.class);
        private final Map<ConfigurationAction, Integer> advanced = new EnumMap<>(ConfigurationAction.class);

        public boolean isActive(ConfigurationAction action) {
            return active.getOrDefault(action, true);
        }

        public void setActive(ConfigurationAction action, boolean value) {
            active.put(action, value);
        }

        public int getAdvancedValue(ConfigurationAction action) {
            return advanced.getOrDefault(action, 0);
        }

        public void setAdvancedValue(ConfigurationAction action, int value) {
            advanced.put(action, value);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            for (ConfigurationAction action : ConfigurationAction.values()) {
                tag.putBoolean(action.name(), isActive(action));
                tag.putInt("Advanced" + action.name(), getAdvancedValue(action));
            }
            return tag;
        }

        void load(CompoundTag tag) {
            active.clear();
            advanced.clear();
            for (ConfigurationAction action : ConfigurationAction.values()) {
                if (tag.contains(action.name())) active.put(action, tag.getBoolean(action.name()));
                if (tag.contains("Advanced" + action.name())) advanced.put(action, tag.getInt("Advanced" + action.name()));
            }
        }
    }
}
