// Stand-in for Minecraft (net.minecraft.client.renderer.texture.OverlayTexture), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Overlay u 0 and v 10 (no hurt tint), packed as the game packs them. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}
}
