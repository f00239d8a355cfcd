// Stand-in for Functional Storage (FluidDrawerBlock), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block;

import com.buuz135.functionalstorage.DrawerType;
import com.buuz135.functionalstorage.StandIn;
import com.buuz135.functionalstorage.block.tile.FluidDrawerTile;
import com.buuz135.functionalstorage.block.tile.FramedFluidDrawerTile;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** A fluid drawer block (plain or framed) of one layout. */
public class FluidDrawerBlock extends BasicTileBlock<FluidDrawerTile> {
    private final DrawerType type;
    private final boolean framed;

    public FluidDrawerBlock(Properties properties, DrawerType type, boolean framed) {
        super(properties, FluidDrawerTile.class);
        this.type = type;
        this.framed = framed;
        registerDefaultState(defaultBlockState().setValue(DrawerBlock.LOCKED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DrawerBlock.LOCKED);
    }

    public DrawerType getType() {
        return type;
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<FluidDrawerTile> getTileEntityFactory() {
        return (pos, state) -> framed ? new FramedFluidDrawerTile(this, StandIn.tileType(this), pos, state, type)
            : new FluidDrawerTile(this, StandIn.tileType(this), pos, state, type);
    }
}
