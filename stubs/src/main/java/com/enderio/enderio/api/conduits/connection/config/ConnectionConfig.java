// Stand-in for Ender IO (com.enderio.enderio.api.conduits.connection.config.ConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.conduits.connection.config;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/** The settings of one conduit connection; each kind belongs to a {@link ConnectionConfigType}. */
public interface ConnectionConfig {
    /** Any config: its type's fields plus "type" (the type id). */
    Codec<ConnectionConfig> GENERIC_CODEC = Codec.compound(config -> {
        CompoundTag tag = config.type().encodeUnchecked(config);
        tag.putString("type", config.type().id().toString());
        return tag;
    }, tag -> {
        ConnectionConfigType<?> type = ConnectionConfigType.byId(tag.getString("type"));
        if (type == null) throw new IllegalArgumentException("Unknown connection config type " + tag.getString("type"));
        return type.decode(tag);
    });

    ConnectionConfigType<?> type();
}
