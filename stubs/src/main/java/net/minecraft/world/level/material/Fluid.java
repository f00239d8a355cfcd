// Stand-in for Minecraft (net.minecraft.world.level.material.Fluid), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

/** A fluid kind; it has one state. */
public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean isEmpty() {
        return this == Fluids.EMPTY;
    }

    @Override public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
