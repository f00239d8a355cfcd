// Stand-in for Ender IO (com.enderio.enderio.content.filters.redstone.RedstoneCountFilter), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.redstone;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.DyeColor;

/** The counting redstone filter: emits after maxCount pulses on its channel. */
public final class RedstoneCountFilter {
    private RedstoneCountFilter() {
    }

    /** Its data component (enderio:redstone_count_filter): channel and limit, plus the running count. */
    public record Component(DyeColor channel1, int maxCount, int count, boolean deactivated) {
        /** {channel1, max_count, count, deactivated}. */
        public static final Codec<Component> CODEC = Codec.compound(value -> {
            CompoundTag tag = new CompoundTag();
            tag.putString("channel1", value.channel1().getSerializedName());
            tag.putInt("max_count", value.maxCount());
            tag.putInt("count", value.count());
            tag.putBoolean("deactivated", value.deactivated());
            return tag;
        }, tag -> new Component(NbtFields.getColor(tag, "channel1"), NbtFields.getInt(tag, "max_count"),
                NbtFields.getInt(tag, "count"), NbtFields.getBoolean(tag, "deactivated")));
    }
}
