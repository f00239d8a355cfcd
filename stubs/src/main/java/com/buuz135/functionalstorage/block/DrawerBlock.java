// Stand-in for Functional Storage (DrawerBlock), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block;

import com.buuz135.functionalstorage.DrawerType;
import com.buuz135.functionalstorage.StandIn;
import com.buuz135.functionalstorage.block.tile.DrawerTile;
import com.buuz135.functionalstorage.block.tile.FramedDrawerTile;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** An item drawer block (plain or framed) of one layout; its state shows whether it is locked. */
public class DrawerBlock extends BasicTileBlock<DrawerTile> {
    public static final BooleanProperty LOCKED = BooleanProperty.create("locked");
    private final DrawerType type;
    private final boolean framed;

    public DrawerBlock(Properties properties, DrawerType type, boolean framed) {
        super(properties, DrawerTile.class);
        this.type = type;
        this.framed = framed;
        registerDefaultState(defaultBlockState().setValue(LOCKED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LOCKED);
    }

    public DrawerType getType() {
        return type;
    }

    @Override
    public BlockEntityType.BlockEntitySupplier<DrawerTile> getTileEntityFactory() {
        return (pos, state) -> framed ? new FramedDrawerTile(this, StandIn.tileType(this), pos, state, type)
            : new DrawerTile(this, StandIn.tileType(this), pos, state, type);
    }
}
