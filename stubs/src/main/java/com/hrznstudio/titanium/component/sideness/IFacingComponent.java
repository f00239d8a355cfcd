// Stand-in for Titanium (com.hrznstudio.titanium.component.sideness.IFacingComponent), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.component.sideness;

import com.hrznstudio.titanium.util.FacingUtil;
import java.util.Map;

/** A component configured per side of its block; getFacingModes is the live, writable map. */
public interface IFacingComponent {
    String getName();

    Map<FacingUtil.Sideness, FaceMode> getFacingModes();

    FaceMode[] getValidFacingModes();

    enum FaceMode {
        NONE, ENABLED, PUSH, PULL
    }
}
