// Stand-in for NeoForge (IItemHandler), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Slot-based item storage. insertItem returns what did not fit; extractItem returns what was taken. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
