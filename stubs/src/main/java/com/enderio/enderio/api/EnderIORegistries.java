// Stand-in for Ender IO (com.enderio.enderio.api.EnderIORegistries), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api;

import com.enderio.enderio.api.conduits.Conduit;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Ender IO's own registries. */
public final class EnderIORegistries {
    /** The conduit kinds (enderio:item, enderio:energy, ...). */
    public static final Registry<Conduit<?, ?>> CONDUIT = BuiltInRegistries.getOrCreate(Keys.CONDUIT);

    private EnderIORegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Conduit<?, ?>>> CONDUIT =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("enderio", "conduit"));

        private Keys() {
        }
    }
}
