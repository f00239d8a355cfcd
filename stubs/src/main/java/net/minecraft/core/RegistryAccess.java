// Stand-in for Minecraft (net.minecraft.core.RegistryAccess), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Access to the registries of a world; here always the built-in ones. */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The registry access over {@link BuiltInRegistries} that every level and server hands out. */
    Frozen BUILT_IN = new Frozen() {
    };

    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable(BuiltInRegistries.find(key));
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(Registry::asLookup);
    }

    /** A registry access that no longer changes. */
    interface Frozen extends RegistryAccess {
    }
}
