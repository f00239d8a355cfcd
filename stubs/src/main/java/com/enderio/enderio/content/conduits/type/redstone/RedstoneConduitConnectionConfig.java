// Stand-in for Ender IO (com.enderio.enderio.content.conduits.type.redstone.RedstoneConduitConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.conduits.type.redstone;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.foundation.NbtFields;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** A redstone conduit connection: signal in/out on channels, and whether the output is strong. */
public record RedstoneConduitConnectionConfig(boolean isInsert, DyeColor insertChannel, boolean isExtract, DyeColor extractChannel,
        boolean isStrongOutputSignal) implements IOConnectionConfig {
    public static final ConnectionConfigType<RedstoneConduitConnectionConfig> TYPE = new ConnectionConfigType<>(
            ResourceLocation.fromNamespaceAndPath("enderio", "redstone"),
            () -> new RedstoneConduitConnectionConfig(false, DyeColor.RED, true, DyeColor.RED, false),
            RedstoneConduitConnectionConfig::encode, RedstoneConduitConnectionConfig::decode);

    @Override
    public ConnectionConfigType<RedstoneConduitConnectionConfig> type() {
        return TYPE;
    }

    private static CompoundTag encode(RedstoneConduitConnectionConfig config) {
        CompoundTag tag = NbtFields.putIO(new CompoundTag(), config.isInsert, config.insertChannel, config.isExtract,
                config.extractChannel);
        tag.putBoolean("is_strong_output_signal", config.isStrongOutputSignal);
        return tag;
    }

    private static RedstoneConduitConnectionConfig decode(CompoundTag tag) {
        return new RedstoneConduitConnectionConfig(NbtFields.getBoolean(tag, "is_insert"), NbtFields.getColor(tag, "insert_channel"),
                NbtFields.getBoolean(tag, "is_extract"), NbtFields.getColor(tag, "extract_channel"),
                NbtFields.getBoolean(tag, "is_strong_output_signal"));
    }
}
