// Stand-in for Minecraft (net.minecraft.client.renderer.texture.TextureManager), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Keeps registered textures by location. */
public final class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** Registers under "minecraft:dynamic/NAME_N", N counting up from 1 per name. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace(String.format(Locale.ROOT, "dynamic/%s_%d", name, n));
        textures.put(location, texture);
        return location;
    }

    public DynamicTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }
}
