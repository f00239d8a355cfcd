// Stand-in for Sophisticated Core (InventoryHandler), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** The storage's item slots; the slot count can change (tier upgrades, double chests). */
public class InventoryHandler {
    protected final List<ItemStack> stacks = new ArrayList<>();
    protected final Runnable onChange;

    public InventoryHandler(int slots, Runnable onChange) {
        this.onChange = onChange;
        stacks.addAll(Collections.nCopies(slots, ItemStack.EMPTY));
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        contentsReplaced();
        onChange.run();
    }

    /** Grows with empty slots or drops the last ones. */
    public void setSize(int slots) {
        while (stacks.size() < slots) stacks.add(ItemStack.EMPTY);
        while (stacks.size() > slots) stacks.removeLast();
        contentsReplaced();
    }

    public ListTag save(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        stacks.forEach(stack -> list.add(stack.saveOptional(registries)));
        return list;
    }

    public void load(ListTag list, HolderLookup.Provider registries) {
        stacks.clear();
        for (Tag tag : list) stacks.add(ItemStack.parseOptional(registries, (CompoundTag) tag));
        contentsReplaced();
    }

    /** Called after slots were set, resized or loaded. */
    protected void contentsReplaced() {
    }
}
