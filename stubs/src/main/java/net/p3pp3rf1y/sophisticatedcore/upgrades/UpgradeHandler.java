// Stand-in for Sophisticated Core (UpgradeHandler), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

/**
 * A storage's upgrade slots, one upgrade item each, with a wrapper per filled slot. Wrappers work on
 * the very stack held in the slot, so their setting changes are the slot's contents.
 */
public class UpgradeHandler {
    private final IStorageWrapper storage;
    private final Runnable onChange;
    private final List<ItemStack> stacks = new ArrayList<>();
    private final Map<Integer, IUpgradeWrapper> wrappers = new LinkedHashMap<>();
    private boolean renderUpgradeItems;

    public UpgradeHandler(IStorageWrapper storage, int slots, Runnable onChange) {
        this.storage = storage;
        this.onChange = onChange;
        setSize(slots);
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public Map<Integer, IUpgradeWrapper> getSlotWrappers() {
        return wrappers;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        return slot >= 0 && slot < stacks.size() && stack.getItem() instanceof IUpgradeItem<?>;
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        refreshWrappers();
        onChange.run();
    }

    /** Puts one item into an empty slot; returns what is left over. */
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack) || !stacks.get(slot).isEmpty()) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(1));
        return stack.getCount() == 1 ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - 1);
    }

    public void saveInventory() {
        onChange.run();
    }

    /** Marks the upgrade items to be shown on the storage again. */
    public void setRenderUpgradeItems() {
        renderUpgradeItems = true;
    }

    public boolean shouldRenderUpgradeItems() {
        return renderUpgradeItems;
    }

    public void setSize(int slots) {
        while (stacks.size() < slots) stacks.add(ItemStack.EMPTY);
        while (stacks.size() > slots) stacks.removeLast();
        refreshWrappers();
    }

    private void refreshWrappers() {
        wrappers.clear();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (stacks.get(slot).getItem() instanceof IUpgradeItem<?> item) {
                wrappers.put(slot, item.getType().create(storage, stacks.get(slot), changed -> onChange.run()));
            }
        }
    }

    public ListTag save(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        stacks.forEach(stack -> list.add(stack.saveOptional(registries)));
        return list;
    }

    public void load(ListTag list, HolderLookup.Provider registries) {
        stacks.clear();
        for (Tag tag : list) stacks.add(ItemStack.parseOptional(registries, (CompoundTag) tag));
        refreshWrappers();
    }
}
