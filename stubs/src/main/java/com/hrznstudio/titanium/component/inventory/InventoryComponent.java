// Stand-in for Titanium (com.hrznstudio.titanium.component.inventory.InventoryComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.inventory;

import java.util.function.BiPredicate;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A named item handler with an input filter and a slot limit. */
public class InventoryComponent<T> extends ItemStackHandler {
    private final String name;
    private BiPredicate<ItemStack, Integer> inputFilter = (stack, slot) -> true;
    private int slotLimit = 64;

    public InventoryComponent(String name, int size) {
        super(size);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInputFilter(BiPredicate<ItemStack, Integer> inputFilter) {
        this.inputFilter = inputFilter;
    }

    public void setSlotLimit(int slotLimit) {
        this.slotLimit = slotLimit;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return inputFilter.test(stack, slot);
    }

    @Override
    public int getSlotLimit(int slot) {
        return slotLimit;
    }
}
