// Stand-in for Titanium (com.hrznstudio.titanium.block.BasicTileBlock), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.block;

import com.hrznstudio.titanium.block.tile.BasicTile;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block whose block entity is made by the factory the subclass gives. */
public abstract class BasicTileBlock<T extends BasicTile<T>> extends Block implements EntityBlock {
    private final Class<T> tileClass;

    protected BasicTileBlock(Properties properties, Class<T> tileClass) {
        super(properties);
        this.tileClass = tileClass;
    }

    public Class<T> getTileClass() {
        return tileClass;
    }

    public abstract BlockEntityType.BlockEntitySupplier<T> getTileEntityFactory();

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return getTileEntityFactory().create(pos, state);
    }
}
