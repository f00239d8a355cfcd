// Stand-in for Ender IO (com.enderio.enderio.content.machines.capacitor_bank.CapacitorBankBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.machines.capacitor_bank;

import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A capacitor bank: side IO and redstone control, no inventory. */
public class CapacitorBankBlockEntity extends PoweredMachineBlockEntity {
    public CapacitorBankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, null);
    }
}
