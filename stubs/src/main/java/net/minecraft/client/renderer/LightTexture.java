// Stand-in for Minecraft (net.minecraft.client.renderer.LightTexture), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block and sky light 15, packed as the game packs them. */
    public static final int FULL_BRIGHT = 15 << 4 | 15 << 20;

    private LightTexture() {}
}
