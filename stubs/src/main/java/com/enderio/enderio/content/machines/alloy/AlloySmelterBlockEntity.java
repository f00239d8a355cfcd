// Stand-in for Ender IO (com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.machines.alloy;

import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.inventory.MachineInventoryLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The alloy smelter: three inputs, an output, a capacitor slot (slot 4) and a smelting mode. */
public class AlloySmelterBlockEntity extends PoweredMachineBlockEntity {
    private AlloySmelterMode mode = AlloySmelterMode.ALL;

    public AlloySmelterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new MachineInventoryLayout(5, 4));
    }

    public AlloySmelterMode getMode() {
        return mode;
    }

    public void setMode(AlloySmelterMode mode) {
        this.mode = mode;
        setChanged();
    }
}
