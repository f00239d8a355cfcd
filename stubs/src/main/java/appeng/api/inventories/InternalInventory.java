// Stand-in for Applied Energistics 2 (appeng.api.inventories.InternalInventory), written for this project from the calls the mod makes; not the real code.
package appeng.api.inventories;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A device's slot inventory. Iterating yields the non-empty stacks. */
public interface InternalInventory extends Iterable<ItemStack> {
    int size();

    ItemStack getStackInSlot(int slot);

    /** Stores the stack in the slot as it is, without checks. */
    void setItemDirect(int slot, ItemStack stack);

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    @Override
    default Iterator<ItemStack> iterator() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < size(); slot++) {
            if (!getStackInSlot(slot).isEmpty()) {
                stacks.add(getStackInSlot(slot));
            }
        }
        return stacks.iterator();
    }
}
