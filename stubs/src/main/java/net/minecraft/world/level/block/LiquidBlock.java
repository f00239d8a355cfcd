// Stand-in for Minecraft (net.minecraft.world.level.block.LiquidBlock), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A block that is a fluid source; it has no collision and can be replaced. */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties.noCollission().replaceable());
        this.fluid = fluid;
    }

    public Fluid fluid() {
        return fluid;
    }

    @Override protected FluidState getFluidState(BlockState state) {
        return fluid.defaultFluidState();
    }
}
