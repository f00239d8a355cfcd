// Stand-in for Functional Storage (EnderInventoryHandler), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.inventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** The one-slot inventory an Ender frequency shares among its drawers, with its lock and void flags. */
public class EnderInventoryHandler extends BigInventoryHandler {
    private final String frequency;
    private boolean locked;
    private boolean voidItems;

    public EnderInventoryHandler(String frequency) {
        super(1);
        this.frequency = frequency;
    }

    public String getFrequency() {
        return frequency;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64 * 32;
    }

    /** Frequencies are kept in memory only, so there is nothing to mark for saving. */
    @Override
    public void onChange() {
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        onChange();
    }

    public boolean isVoid() {
        return voidItems;
    }

    public void setVoidItems(boolean voidItems) {
        this.voidItems = voidItems;
        onChange();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = super.serializeNBT(registries);
        tag.putBoolean("Locked", locked);
        tag.putBoolean("Void", voidItems);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        super.deserializeNBT(registries, tag);
        locked = tag.getBoolean("Locked");
        voidItems = tag.getBoolean("Void");
    }
}
