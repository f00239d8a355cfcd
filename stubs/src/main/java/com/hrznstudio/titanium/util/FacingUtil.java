// Stand-in for Titanium (com.hrznstudio.titanium.util.FacingUtil), written for this project from the calls the mod makes; not the real code.
package com.hrznstudio.titanium.util;

/** Sides of a block relative to its front. */
public final class FacingUtil {
    private FacingUtil() {
    }

    public enum Sideness {
        BOTTOM, TOP, LEFT, RIGHT, FRONT, BACK
    }
}
