// Stand-in for Sophisticated Core (DisplaySide), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.renderdata;

/** The face of a storage its displayed items are shown on. */
public enum DisplaySide {
    FRONT, LEFT, RIGHT
}
