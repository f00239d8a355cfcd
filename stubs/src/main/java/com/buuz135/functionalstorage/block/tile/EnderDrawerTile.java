// Stand-in for Functional Storage (EnderDrawerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.inventory.EnderInventoryHandler;
import com.buuz135.functionalstorage.world.EnderSavedData;
import com.hrznstudio.titanium.block.BasicTileBlock;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An Ender drawer: shares the inventory and lock of its frequency (a UUID string, random for a new
 * drawer). It takes no storage upgrades; putting in or taking out a void upgrade sets whether the
 * frequency voids.
 */
public class EnderDrawerTile extends ControllableDrawerTile<EnderDrawerTile> {
    private String frequency = UUID.randomUUID().toString();
    private boolean needsUpgradeCache;
    private boolean hadVoid;

    public EnderDrawerTile(BasicTileBlock<EnderDrawerTile> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state) {
        super(base, entityType, pos, state, 0, 3);
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
        if (getLevel() != null) getStorage();
        setChanged();
    }

    /** The frequency's shared inventory (made when first asked for); null off-world. */
    public EnderInventoryHandler getStorage() {
        return getLevel() == null ? null : EnderSavedData.getInstance(getLevel()).getFrequency(frequency);
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        getStorage();
    }

    @Override
    public boolean isLocked() {
        return getStorage() == null ? super.isLocked() : getStorage().isLocked();
    }

    @Override
    public void setLocked(boolean locked) {
        if (getStorage() == null) super.setLocked(locked);
        else getStorage().setLocked(locked);
    }

    /** Marks the upgrade cache to be rebuilt; recalculateUpgrades rebuilds it. */
    public void setNeedsUpgradeCache(boolean needsUpgradeCache) {
        this.needsUpgradeCache = needsUpgradeCache;
    }

    public boolean needsUpgradeCache() {
        return needsUpgradeCache;
    }

    @Override
    public void recalculateUpgrades() {
        super.recalculateUpgrades();
        needsUpgradeCache = false;
    }

    @Override
    protected void onUpgradeSlotChanged() {
        boolean hasVoid = hasUpgrade(getUtilityUpgrades(), "void_upgrade");
        if (hasVoid != hadVoid && getStorage() != null) getStorage().setVoidItems(hasVoid);
        hadVoid = hasVoid;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("frequency", frequency);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("frequency")) frequency = tag.getString("frequency");
        hadVoid = hasUpgrade(getUtilityUpgrades(), "void_upgrade");
    }
}
