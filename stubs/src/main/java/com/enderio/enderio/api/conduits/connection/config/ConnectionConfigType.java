// Stand-in for Ender IO (com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.conduits.connection.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A kind of connection config: its id, its default and how it is written to and read from a tag. */
public final class ConnectionConfigType<T extends ConnectionConfig> {
    private static final Map<String, ConnectionConfigType<?>> BY_ID = new ConcurrentHashMap<>();

    private final ResourceLocation id;
    private final Supplier<T> defaultConfig;
    private final Function<T, CompoundTag> encoder;
    private final Function<CompoundTag, T> decoder;

    public ConnectionConfigType(ResourceLocation id, Supplier<T> defaultConfig, Function<T, CompoundTag> encoder,
            Function<CompoundTag, T> decoder) {
        this.id = id;
        this.defaultConfig = defaultConfig;
        this.encoder = encoder;
        this.decoder = decoder;
        BY_ID.put(id.toString(), this);
    }

    static ConnectionConfigType<?> byId(String id) {
        return BY_ID.get(id);
    }

    public ResourceLocation id() {
        return id;
    }

    public T getDefault() {
        return defaultConfig.get();
    }

    @SuppressWarnings("unchecked")
    CompoundTag encodeUnchecked(ConnectionConfig config) {
        return encoder.apply((T) config);
    }

    T decode(CompoundTag tag) {
        return decoder.apply(tag);
    }
}
