// Stand-in for Minecraft (com.mojang.blaze3d.platform.Lighting), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.platform;

/** Nothing is rendered, so the lighting setups do nothing. */
public final class Lighting {
    private Lighting() {}

    public static void setupFor3DItems() {}

    public static void setupForFlatItems() {}
}
