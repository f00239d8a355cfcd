// Stand-in for Ender IO (com.enderio.enderio.foundation.block.entity.legacy.LegacyMachineBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.foundation.block.entity.legacy;

import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An older-style Ender IO machine: IO mode per world side, redstone control, explicit client sync. */
public class LegacyMachineBlockEntity extends MachineBlockEntity {
    public LegacyMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Sends the machine to the clients watching it. */
    public void sync() {
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
