// Stand-in for Mekanism Generators (mekanism.generators.common.tile.turbine.TileEntityTurbineRotor), written for this project from the calls the mod makes; not the real code.
package mekanism.generators.common.tile.turbine;

import mekanism.common.tile.prefab.TileEntityMultiblock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A turbine rotor segment holding 0 to 2 blades. */
public class TileEntityTurbineRotor extends TileEntityMultiblock {
    public int blades;

    public TileEntityTurbineRotor(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, "industrial_turbine", false);
    }
}
