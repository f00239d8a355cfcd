// Stand-in for Minecraft (net.minecraft.world.inventory.ContainerSynchronizer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Receives the slot contents a server menu sends to its client copy. */
public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    default void sendInitialData(AbstractContainerMenu menu, java.util.List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            sendSlotChange(menu, i, stacks.get(i));
        }
    }
}
