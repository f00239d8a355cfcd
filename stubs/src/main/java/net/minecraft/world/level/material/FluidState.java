// Stand-in for Minecraft (net.minecraft.world.level.material.FluidState), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.material;

/** The fluid at a position (a source, or the empty fluid). */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public boolean isSource() {
        return !isEmpty();
    }

    @Override public String toString() {
        return fluid.toString();
    }
}
