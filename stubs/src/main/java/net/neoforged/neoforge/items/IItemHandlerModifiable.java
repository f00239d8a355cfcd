// Stand-in for NeoForge (IItemHandlerModifiable), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
