// Stand-in for Minecraft (com.mojang.blaze3d.platform.Window), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.platform;

/** A 1280x720 window without a real GLFW handle; the GUI scale (3 by default) gives the GUI size. */
public final class Window {
    private final int width = 1280;
    private final int height = 720;
    private double guiScale = 3;

    /** The GLFW handle; InputConstants.isKeyDown ignores it. */
    public long getWindow() { return 1L; }

    public void setGuiScale(double scale) { guiScale = scale; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
