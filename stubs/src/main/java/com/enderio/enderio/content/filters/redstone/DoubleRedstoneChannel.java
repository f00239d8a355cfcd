// Stand-in for Ender IO (the two-channel logic redstone filters' settings), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.redstone;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.DyeColor;

/** The two input channels of an AND/OR/XOR (and negated) redstone filter (enderio:redstone_filter_double_channel). */
public record DoubleRedstoneChannel(DyeColor channel1, DyeColor channel2) {
    /** {channel1, channel2}. */
    public static final Codec<DoubleRedstoneChannel> CODEC = Codec.compound(value -> {
        CompoundTag tag = new CompoundTag();
        tag.putString("channel1", value.channel1().getSerializedName());
        tag.putString("channel2", value.channel2().getSerializedName());
        return tag;
    }, tag -> new DoubleRedstoneChannel(NbtFields.getColor(tag, "channel1"), NbtFields.getColor(tag, "channel2")));
}
