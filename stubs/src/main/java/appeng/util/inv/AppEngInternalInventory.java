// Stand-in for Applied Energistics 2 (appeng.util.inv.AppEngInternalInventory), written for this project from the calls the mod makes; not the real code.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;

import java.util.Arrays;
import java.util.function.BiPredicate;
import java.util.function.IntConsumer;

import net.minecraft.world.item.ItemStack;

/** A fixed number of slots; the listener hears which slot changed. */
public class AppEngInternalInventory implements InternalInventory {
    private final ItemStack[] slots;
    private final IntConsumer listener;
    private BiPredicate<Integer, ItemStack> filter = (slot, stack) -> true;

    public AppEngInternalInventory(IntConsumer listener, int size) {
        this.listener = listener;
        this.slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** Which stacks a slot accepts (isItemValid); setItemDirect does not check it. */
    public void setFilter(BiPredicate<Integer, ItemStack> filter) {
        this.filter = filter;
    }

    @Override
    public int size() {
        return slots.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return slots[slot];
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        slots[slot] = stack == null ? ItemStack.EMPTY : stack;
        listener.accept(slot);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return slot >= 0 && slot < slots.length && filter.test(slot, stack);
    }
}
