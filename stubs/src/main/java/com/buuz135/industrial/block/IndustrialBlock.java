// Stand-in for Industrial Foregoing (com.buuz135.industrial.block.IndustrialBlock), written for this project from the calls the mod makes; not the real code.
package com.buuz135.industrial.block;

import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.tile.BasicTile;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A machine block making its block entity with the factory it was given. */
public class IndustrialBlock<T extends BasicTile<T>> extends BasicTileBlock<T> {
    private final BlockEntityType.BlockEntitySupplier<T> factory;

    public IndustrialBlock(Properties properties, Class<T> tileClass, BlockEntityType.BlockEntitySupplier<T> factory) {
        super(properties, tileClass);
        this.factory = factory;
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<T> getTileEntityFactory() {
        return factory;
    }
}
