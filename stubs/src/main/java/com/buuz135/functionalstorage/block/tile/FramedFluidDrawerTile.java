// Stand-in for Functional Storage (FramedFluidDrawerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.DrawerType;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid drawer whose looks come from other blocks; it stores like any fluid drawer. */
public class FramedFluidDrawerTile extends FluidDrawerTile {
    public FramedFluidDrawerTile(BasicTileBlock<FluidDrawerTile> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state, DrawerType type) {
        super(base, entityType, pos, state, type);
    }
}
