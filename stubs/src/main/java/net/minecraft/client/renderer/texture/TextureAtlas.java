// Stand-in for Minecraft (net.minecraft.client.renderer.texture.TextureAtlas), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {}
}
