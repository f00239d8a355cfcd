// Stand-in for Functional Storage (EnderDrawerBlock), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block;

import com.buuz135.functionalstorage.StandIn;
import com.buuz135.functionalstorage.block.tile.EnderDrawerTile;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** The Ender drawer block; its state shows whether its frequency is locked. */
public class EnderDrawerBlock extends BasicTileBlock<EnderDrawerTile> {
    public EnderDrawerBlock(Properties properties) {
        super(properties, EnderDrawerTile.class);
        registerDefaultState(defaultBlockState().setValue(DrawerBlock.LOCKED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DrawerBlock.LOCKED);
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<EnderDrawerTile> getTileEntityFactory() {
        return (pos, state) -> new EnderDrawerTile(this, StandIn.tileType(this), pos, state);
    }
}
