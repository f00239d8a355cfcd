// Stand-in for Titanium (com.hrznstudio.titanium.filter.ItemStackFilter), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.filter;

import com.hrznstudio.titanium.api.filter.FilterSlot;
import com.hrznstudio.titanium.api.filter.IFilter;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * An item filter. Saved as {Type, Pointer, Filter: {"slot": stack}}, where only the filled slots are
 * written and loading empties every slot the tag does not name.
 */
public class ItemStackFilter implements IFilter<ItemStack> {
    private final String name;
    private final FilterSlot<ItemStack>[] filterSlots;
    private Type type = Type.WHITELIST;
    private int pointer;

    @SuppressWarnings("unchecked")
    public ItemStackFilter(String name, int size) {
        this.name = name;
        filterSlots = new FilterSlot[size];
        for (int i = 0; i < size; i++) {
            filterSlots[i] = new FilterSlot<>(i, ItemStack.EMPTY);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public FilterSlot<ItemStack>[] getFilterSlots() {
        return filterSlots;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public void setType(Type type) {
        this.type = type;
    }

    public int getPointer() {
        return pointer;
    }

    public void setPointer(int pointer) {
        this.pointer = pointer;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", type.name());
        tag.putInt("Pointer", pointer);
        CompoundTag slots = new CompoundTag();
        for (FilterSlot<ItemStack> slot : filterSlots) {
            if (!slot.getFilter().isEmpty()) {
                slots.put(Integer.toString(slot.getFilterID()), slot.getFilter().save(provider));
            }
        }
        tag.put("Filter", slots);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        type = Type.valueOf(tag.getString("Type"));
        pointer = tag.getInt("Pointer");
        CompoundTag slots = tag.getCompound("Filter");
        for (FilterSlot<ItemStack> slot : filterSlots) {
            String key = Integer.toString(slot.getFilterID());
            slot.setFilter(slots.contains(key) ? ItemStack.parseOptional(provider, slots.getCompound(key)) : ItemStack.EMPTY);
        }
    }
}
