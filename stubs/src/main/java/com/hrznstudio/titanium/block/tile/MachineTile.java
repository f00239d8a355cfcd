// Stand-in for Titanium (com.hrznstudio.titanium.block.tile.MachineTile), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.hrznstudio.titanium.item.AugmentWrapper;
import java.util.Collections;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An active tile with an augment inventory of 4 single-item slots, kept among its inventories. */
public class MachineTile<T extends MachineTile<T>> extends ActiveTile<T> {
    private final SidedInventoryComponent<T> augmentInventory;

    public MachineTile(BasicTileBlock<T> base, BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(base, type, pos, state);
        augmentInventory = new SidedInventoryComponent<>("augments", 4);
        augmentInventory.setSlotLimit(1);
        augmentInventory.setInputFilter((stack, slot) -> canAcceptAugment(stack));
        addInventory(augmentInventory);
    }

    public SidedInventoryComponent<T> getAugmentInventory() {
        return augmentInventory;
    }

    /** An augment is accepted when no installed augment shares one of its types. */
    public boolean canAcceptAugment(ItemStack augment) {
        if (!AugmentWrapper.isAugment(augment)) {
            return false;
        }
        for (int slot = 0; slot < augmentInventory.getSlots(); slot++) {
            ItemStack installed = augmentInventory.getStackInSlot(slot);
            if (!installed.isEmpty() && !Collections.disjoint(
                    AugmentWrapper.getAugment(installed).keySet(), AugmentWrapper.getAugment(augment).keySet())) {
                return false;
            }
        }
        return true;
    }
}
