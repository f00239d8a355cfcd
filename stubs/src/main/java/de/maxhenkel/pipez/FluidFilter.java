// Stand-in for Pipez (de.maxhenkel.pipez.FluidFilter), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez;

import net.minecraft.world.level.material.Fluid;

/** A filter of fluid pipes. */
public class FluidFilter extends Filter<FluidFilter, Fluid> {
    @Override
    protected FluidFilter create() {
        return new FluidFilter();
    }
}
