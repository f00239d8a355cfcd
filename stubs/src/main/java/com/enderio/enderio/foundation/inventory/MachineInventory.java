// Stand-in for Ender IO (com.enderio.enderio.foundation.inventory.MachineInventory), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation.inventory;

import com.enderio.enderio.content.capacitors.CapacitorItem;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A machine's slots; the capacitor slot takes one capacitor item. */
public class MachineInventory extends ItemStackHandler {
    private final MachineInventoryLayout layout;
    private final BlockEntity owner;

    public MachineInventory(BlockEntity owner, MachineInventoryLayout layout) {
        super(layout.slots());
        this.owner = owner;
        this.layout = layout;
    }

    public MachineInventoryLayout getLayout() {
        return layout;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return slot != layout.getCapacitorSlot() || stack.getItem() instanceof CapacitorItem;
    }

    @Override
    public int getSlotLimit(int slot) {
        return slot == layout.getCapacitorSlot() ? 1 : super.getSlotLimit(slot);
    }

    @Override
    protected void onContentsChanged(int slot) {
        owner.setChanged();
    }
}
