// Stand-in for Functional Storage (StorageControllerBlock), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block;

import com.buuz135.functionalstorage.StandIn;
import com.buuz135.functionalstorage.block.tile.DrawerControllerTile;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The storage controller block. */
public class StorageControllerBlock extends BasicTileBlock<DrawerControllerTile> {
    public StorageControllerBlock(Properties properties) {
        super(properties, DrawerControllerTile.class);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<DrawerControllerTile> getTileEntityFactory() {
        return (pos, state) -> new DrawerControllerTile(this, StandIn.tileType(this), pos, state);
    }
}
