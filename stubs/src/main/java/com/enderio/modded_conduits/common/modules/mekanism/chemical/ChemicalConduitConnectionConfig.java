// Stand-in for Ender IO Modded Conduits (com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduitConnectionConfig), written for this project from the calls the mod makes; not the real code.
package com.enderio.modded_conduits.common.modules.mekanism.chemical;

import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.foundation.NbtFields;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/** A chemical conduit connection: insert/extract with channels and extraction redstone control. */
public record ChemicalConduitConnectionConfig(boolean isInsert, DyeColor insertChannel, boolean isExtract, DyeColor extractChannel,
        RedstoneControl redstoneControl, DyeColor redstoneChannel) implements IOConnectionConfig {
    public static final ConnectionConfigType<ChemicalConduitConnectionConfig> TYPE = new ConnectionConfigType<>(
            ResourceLocation.fromNamespaceAndPath("enderio", "chemical"),
            () -> new ChemicalConduitConnectionConfig(true, DyeColor.GREEN, false, DyeColor.GREEN, RedstoneControl.ALWAYS_ACTIVE, DyeColor.RED),
            ChemicalConduitConnectionConfig::encode, ChemicalConduitConnectionConfig::decode);

    @Override
    public ConnectionConfigType<ChemicalConduitConnectionConfig> type() {
        return TYPE;
    }

    private static CompoundTag encode(ChemicalConduitConnectionConfig config) {
        return NbtFields.putRedstone(NbtFields.putIO(new CompoundTag(), config.isInsert, config.insertChannel, config.isExtract,
                config.extractChannel), config.redstoneControl, config.redstoneChannel);
    }

    private static ChemicalConduitConnectionConfig decode(CompoundTag tag) {
        return new ChemicalConduitConnectionConfig(NbtFields.getBoolean(tag, "is_insert"), NbtFields.getColor(tag, "insert_channel"),
                NbtFields.getBoolean(tag, "is_extract"), NbtFields.getColor(tag, "extract_channel"),
                NbtFields.getEnum(tag, "redstone_control", RedstoneControl.class), NbtFields.getColor(tag, "redstone_channel"));
    }
}
