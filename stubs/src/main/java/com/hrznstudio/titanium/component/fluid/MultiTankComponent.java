// Stand-in for Titanium (com.hrznstudio.titanium.component.fluid.MultiTankComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.fluid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tanks of a tile, in the order they were added. */
public class MultiTankComponent<T> {
    private final List<FluidTankComponent<T>> tanks = new ArrayList<>();

    public void add(FluidTankComponent<T> tank) {
        tanks.add(tank);
    }

    public List<FluidTankComponent<T>> getTanks() {
        return Collections.unmodifiableList(tanks);
    }
}
