// Stand-in for Ender IO (com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation.block.entity.legacy;

import com.enderio.enderio.foundation.inventory.MachineInventory;
import com.enderio.enderio.foundation.inventory.MachineInventoryLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An older-style powered machine; it may have an inventory with a capacitor slot. */
public class LegacyPoweredMachineBlockEntity extends LegacyMachineBlockEntity {
    private final MachineInventory inventory;

    /** @param layout the inventory layout, or null for a machine without inventory */
    public LegacyPoweredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MachineInventoryLayout layout) {
        super(type, pos, state);
        this.inventory = layout == null ? null : new MachineInventory(this, layout);
    }

    public boolean requiresCapacitor() {
        return inventory != null && inventory.getLayout().supportsCapacitor();
    }

    public boolean hasInventory() {
        return inventory != null;
    }

    public MachineInventory getInventory() {
        return inventory;
    }
}
