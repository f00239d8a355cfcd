// Stand-in for Minecraft (com.mojang.blaze3d.systems.RenderSystem), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.systems;

/** Nothing is rendered, so render state calls do nothing. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableDepthTest() {}
}
