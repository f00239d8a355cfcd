// Stand-in for Minecraft (net.minecraft.resources.RegistryOps), written for this project from the calls the mod makes; not the real code.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

/** A format that also carries the registries, for codecs that refer to registered things. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public HolderLookup.Provider registries() {
        return registries;
    }

    @Override
    public Tag toTag(T value) {
        return delegate.toTag(value);
    }

    @Override
    public T fromTag(Tag tag) {
        return delegate.fromTag(tag);
    }
}
