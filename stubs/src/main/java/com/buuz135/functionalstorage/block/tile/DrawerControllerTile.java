// Stand-in for Functional Storage (DrawerControllerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The storage controller block's block entity. */
public class DrawerControllerTile extends StorageControllerTile<DrawerControllerTile> {
    public DrawerControllerTile(BasicTileBlock<DrawerControllerTile> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state) {
        super(base, entityType, pos, state);
    }
}
