// Stand-in for Ender IO (com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.conduits.type.fluid;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.foundation.NbtFields;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** A fluid conduit connection: insert/extract with channels, extraction redstone control and insert priority. */
public record FluidConduitConnectionConfig(boolean isInsert, DyeColor insertChannel, boolean isExtract, DyeColor extractChannel,
        RedstoneControl redstoneControl, DyeColor redstoneChannel, int insertPriority) implements IOConnectionConfig {
    public static final ConnectionConfigType<FluidConduitConnectionConfig> TYPE = new ConnectionConfigType<>(
            ResourceLocation.fromNamespaceAndPath("enderio", "fluid"),
            () -> new FluidConduitConnectionConfig(true, DyeColor.GREEN, false, DyeColor.GREEN, RedstoneControl.ALWAYS_ACTIVE,
                    DyeColor.RED, 0),
            FluidConduitConnectionConfig::encode, FluidConduitConnectionConfig::decode);

    @Override
    public ConnectionConfigType<FluidConduitConnectionConfig> type() {
        return TYPE;
    }

    private static CompoundTag encode(FluidConduitConnectionConfig config) {
        CompoundTag tag = NbtFields.putIO(new CompoundTag(), config.isInsert, config.insertChannel, config.isExtract,
                config.extractChannel);
        NbtFields.putRedstone(tag, config.redstoneControl, config.redstoneChannel);
        tag.putInt("insert_priority", config.insertPriority);
        return tag;
    }

    private static FluidConduitConnectionConfig decode(CompoundTag tag) {
        return new FluidConduitConnectionConfig(NbtFields.getBoolean(tag, "is_insert"), NbtFields.getColor(tag, "insert_channel"),
                NbtFields.getBoolean(tag, "is_extract"), NbtFields.getColor(tag, "extract_channel"),
                NbtFields.getEnum(tag, "redstone_control", RedstoneControl.class), NbtFields.getColor(tag, "redstone_channel"),
                NbtFields.getInt(tag, "insert_priority"));
    }
}
