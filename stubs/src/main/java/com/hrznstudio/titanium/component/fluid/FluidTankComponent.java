// Stand-in for Titanium (com.hrznstudio.titanium.component.fluid.FluidTankComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.fluid;

/** A named tank of a given capacity (its contents are not modelled). */
public class FluidTankComponent<T> {
    private final String name;
    private final int capacity;

    public FluidTankComponent(String name, int capacity) {
        this.name = name;
        this.capacity = capacity;
    }

    public String getName() {
        return name;
    }

    public int getCapacity() {
        return capacity;
    }
}
