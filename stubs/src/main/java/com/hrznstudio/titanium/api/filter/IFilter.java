// Stand-in for Titanium (com.hrznstudio.titanium.api.filter.IFilter), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.api.filter;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A named set of ghost slots used as a white- or blacklist. */
public interface IFilter<T> {
    String getName();

    FilterSlot<T>[] getFilterSlots();

    Type getType();

    void setType(Type type);

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag);

    enum Type {
        WHITELIST, BLACKLIST
    }
}
