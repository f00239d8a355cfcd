// Stand-in for Titanium (com.hrznstudio.titanium.component.inventory.SidedInventoryComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.inventory;

import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.util.FacingUtil;
import java.util.EnumMap;
import java.util.Map;

/** An inventory with a face mode per side, every side starting at NONE. */
public class SidedInventoryComponent<T> extends InventoryComponent<T> implements IFacingComponent {
    private final Map<FacingUtil.Sideness, FaceMode> facingModes = new EnumMap<>(FacingUtil.Sideness.class);
    private FaceMode[] validFacingModes = FaceMode.values();

    public SidedInventoryComponent(String name, int size) {
        super(name, size);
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
