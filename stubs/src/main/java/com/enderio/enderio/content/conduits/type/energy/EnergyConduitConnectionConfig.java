// Stand-in for Ender IO (com.enderio.enderio.content.conduits.type.energy.EnergyConduitConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.conduits.type.energy;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.foundation.NbtFields;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** An energy conduit connection: insert/extract, redstone control and priority. */
public record EnergyConduitConnectionConfig(boolean isInsert, boolean isExtract, RedstoneControl redstoneControl,
        DyeColor redstoneChannel, int priority) implements IOConnectionConfig {
    public static final ConnectionConfigType<EnergyConduitConnectionConfig> TYPE = new ConnectionConfigType<>(
            ResourceLocation.fromNamespaceAndPath("enderio", "energy"),
            () -> new EnergyConduitConnectionConfig(true, true, RedstoneControl.ALWAYS_ACTIVE, DyeColor.RED, 0),
            EnergyConduitConnectionConfig::encode, EnergyConduitConnectionConfig::decode);

    @Override
    public ConnectionConfigType<EnergyConduitConnectionConfig> type() {
        return TYPE;
    }

    private static CompoundTag encode(EnergyConduitConnectionConfig config) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("is_insert", config.isInsert);
        tag.putBoolean("is_extract", config.isExtract);
        NbtFields.putRedstone(tag, config.redstoneControl, config.redstoneChannel);
        tag.putInt("priority", config.priority);
        return tag;
    }

    private static EnergyConduitConnectionConfig decode(CompoundTag tag) {
        return new EnergyConduitConnectionConfig(NbtFields.getBoolean(tag, "is_insert"), NbtFields.getBoolean(tag, "is_extract"),
                NbtFields.getEnum(tag, "redstone_control", RedstoneControl.class), NbtFields.getColor(tag, "redstone_channel"),
                NbtFields.getInt(tag, "priority"));
    }
}
