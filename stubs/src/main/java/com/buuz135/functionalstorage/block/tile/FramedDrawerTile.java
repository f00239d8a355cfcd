// Stand-in for Functional Storage (FramedDrawerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.DrawerType;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An item drawer whose looks come from other blocks; it stores like any item drawer. */
public class FramedDrawerTile extends DrawerTile {
    public FramedDrawerTile(BasicTileBlock<DrawerTile> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state, DrawerType type) {
        super(base, entityType, pos, state, type);
    }
}
