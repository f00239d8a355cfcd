// Stand-in for Ender IO (com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.conduits.type.item;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.foundation.NbtFields;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** An item conduit connection: insert/extract with channels, extraction redstone control, order and priority. */
public record ItemConduitConnectionConfig(boolean isInsert, DyeColor insertChannel, boolean isExtract, DyeColor extractChannel,
        RedstoneControl redstoneControl, DyeColor redstoneChannel, boolean isRoundRobin, boolean isSelfFeed, int priority)
        implements IOConnectionConfig {
    public static final ConnectionConfigType<ItemConduitConnectionConfig> TYPE = new ConnectionConfigType<>(
            ResourceLocation.fromNamespaceAndPath("enderio", "item"),
            () -> new ItemConduitConnectionConfig(true, DyeColor.GREEN, false, DyeColor.GREEN, RedstoneControl.ALWAYS_ACTIVE,
                    DyeColor.RED, false, false, 0),
            ItemConduitConnectionConfig::encode, ItemConduitConnectionConfig::decode);

    @Override
    public ConnectionConfigType<ItemConduitConnectionConfig> type() {
        return TYPE;
    }

    private static CompoundTag encode(ItemConduitConnectionConfig config) {
        CompoundTag tag = NbtFields.putIO(new CompoundTag(), config.isInsert, config.insertChannel, config.isExtract,
                config.extractChannel);
        NbtFields.putRedstone(tag, config.redstoneControl, config.redstoneChannel);
        tag.putBoolean("is_round_robin", config.isRoundRobin);
        tag.putBoolean("is_self_feed", config.isSelfFeed);
        tag.putInt("priority", config.priority);
        return tag;
    }

    private static ItemConduitConnectionConfig decode(CompoundTag tag) {
        return new ItemConduitConnectionConfig(NbtFields.getBoolean(tag, "is_insert"), NbtFields.getColor(tag, "insert_channel"),
                NbtFields.getBoolean(tag, "is_extract"), NbtFields.getColor(tag, "extract_channel"),
                NbtFields.getEnum(tag, "redstone_control", RedstoneControl.class), NbtFields.getColor(tag, "redstone_channel"),
                NbtFields.getBoolean(tag, "is_round_robin"), NbtFields.getBoolean(tag, "is_self_feed"), NbtFields.getInt(tag, "priority"));
    }
}
