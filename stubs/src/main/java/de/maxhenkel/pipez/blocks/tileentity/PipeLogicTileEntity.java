// Stand-in for Pipez (de.maxhenkel.pipez.blocks.tileentity.PipeLogicTileEntity), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.blocks.tileentity;

import de.maxhenkel.pipez.blocks.tileentity.types.PipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A pipe entity carrying the pipe types of its block (one, or several for a universal pipe). */
public class PipeLogicTileEntity extends UpgradeTileEntity {
    private final PipeType<?, ?>[] types;

    public PipeLogicTileEntity(BlockEntityType<?> type, PipeType<?, ?>[] types, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.types = types.clone();
    }

    public PipeType<?, ?>[] getPipeTypes() {
        return types.clone();
    }
}
