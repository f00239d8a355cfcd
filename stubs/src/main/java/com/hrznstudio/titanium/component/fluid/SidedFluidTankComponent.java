// Stand-in for Titanium (com.hrznstudio.titanium.component.fluid.SidedFluidTankComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.fluid;

import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;
import java.util.EnumMap;
import java.util.Map;

/** A tank with a face mode per side, every side starting at NONE. */
public class SidedFluidTankComponent<T> extends FluidTankComponent<T> implements IFacingComponent {
    private final Map<FacingUtil.Sideness, FaceMode> facingModes = new EnumMap<>(FacingUtil.Sideness.class);
    private FaceMode[] validFacingModes = FaceMode.values();

    public SidedFluidTankComponent(String name, int capacity) {
        super(name, capacity);
        for (FacingUtil.Sideness side : FacingUtil.Sideness.values()) {
            facingModes.put(side, FaceMode.NONE);
        }
    }

    public void setValidFaceModes(FaceMode... modes) {
        validFacingModes = modes.clone();
    }

    @Override
    public Map<FacingUtil.Sideness, FaceMode> getFacingModes() {
        return facingModes;
    }

    @Override
    public FaceMode[] getValidFacingModes() {
        return validFacingModes.clone();
    }
}
