// Stand-in for Sophisticated Storage (StorageWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import net.p3pp3rf1y.sophisticatedcore.settings.SettingsHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeHandler;

/** A storage block's contents: inventory, upgrades, settings and sort order. */
public class StorageWrapper implements IStorageWrapper {
    private final InventoryHandler inventory;
    private final UpgradeHandler upgrades;
    private final SettingsHandler settings;
    private final Runnable onChange;
    private SortBy sortBy = SortBy.NAME;

    public StorageWrapper(Runnable onChange, int inventorySlots, int upgradeSlots, int displayLimit, boolean fixedDisplaySlots) {
        this.onChange = onChange;
        inventory = new InventoryHandler(inventorySlots, onChange);
        upgrades = new UpgradeHandler(this, upgradeSlots, onChange);
        settings = new SettingsHandler(onChange, displayLimit, fixedDisplaySlots);
    }

    @Override
    public InventoryHandler getInventoryHandler() {
        return inventory;
    }

    @Override
    public UpgradeHandler getUpgradeHandler() {
        return upgrades;
    }

    @Override
    public SettingsHandler getSettingsHandler() {
        return settings;
    }

    @Override
    public SortBy getSortBy() {
        return sortBy;
    }

    @Override
    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
        onChange.run();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("inventory", inventory.save(registries));
        tag.put("upgrades", upgrades.save(registries));
        tag.put("settings", settings.save());
        tag.putString("sortBy", sortBy.name());
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("inventory")) inventory.load(tag.getList("inventory", 10), registries);
        if (tag.contains("upgrades")) upgrades.load(tag.getList("upgrades", 10), registries);
        settings.load(tag.getCompound("settings"));
        if (tag.contains("sortBy")) sortBy = SortBy.valueOf(tag.getString("sortBy"));
    }
}
