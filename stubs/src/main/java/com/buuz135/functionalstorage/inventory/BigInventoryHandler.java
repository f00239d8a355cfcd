// Stand-in for Functional Storage (BigInventoryHandler), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Drawer slots holding one item type each (a one-item stack) and an amount. Saved as
 * {BigItems: {"<slot>": {Stack: <item>, Amount: <int>}}}.
 */
public abstract class BigInventoryHandler {
    public static final String BIG_ITEMS = "BigItems";
    public static final String STACK = "Stack";
    public static final String AMOUNT = "Amount";

    private final List<BigStack> storedStacks = new ArrayList<>();

    protected BigInventoryHandler(int slots) {
        for (int slot = 0; slot < slots; slot++) storedStacks.add(new BigStack(ItemStack.EMPTY, 0));
    }

    public List<BigStack> getStoredStacks() {
        return storedStacks;
    }

    public abstract int getSlotLimit(int slot);

    /** Called after the contents changed. */
    public abstract void onChange();

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag items = new CompoundTag();
        for (int slot = 0; slot < storedStacks.size(); slot++) {
            CompoundTag entry = new CompoundTag();
            entry.put(STACK, storedStacks.get(slot).getStack().saveOptional(registries));
            entry.putInt(AMOUNT, storedStacks.get(slot).getAmount());
            items.put(Integer.toString(slot), entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.put(BIG_ITEMS, items);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        for (int slot = 0; slot < storedStacks.size(); slot++) {
            CompoundTag entry = tag.getCompound(BIG_ITEMS).getCompound(Integer.toString(slot));
            storedStacks.get(slot).setStack(ItemStack.parseOptional(registries, entry.getCompound(STACK)));
            storedStacks.get(slot).setAmount(entry.getInt(AMOUNT));
        }
    }

    /** One slot: the item type kept (also while empty, when locked) and how many are stored. */
    public static class BigStack {
        private ItemStack stack;
        private int amount;

        public BigStack(ItemStack stack, int amount) {
            this.stack = stack;
            this.amount = amount;
        }

        public ItemStack getStack() {
            return stack;
        }

        public void setStack(ItemStack stack) {
            this.stack = stack;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
