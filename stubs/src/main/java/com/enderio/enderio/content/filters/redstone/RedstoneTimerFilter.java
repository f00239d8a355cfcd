// Stand-in for Ender IO (com.enderio.enderio.content.filters.redstone.RedstoneTimerFilter), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.redstone;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/** The timer redstone filter: pulses every maxTicks ticks. */
public final class RedstoneTimerFilter {
    private RedstoneTimerFilter() {
    }

    /** Its data component (enderio:redstone_timer_filter): elapsed ticks and the interval. */
    public record Component(int ticks, int maxTicks) {
        /** {ticks, max_ticks}. */
        public static final Codec<Component> CODEC = Codec.compound(value -> {
            CompoundTag tag = new CompoundTag();
            tag.putInt("ticks", value.ticks());
            tag.putInt("max_ticks", value.maxTicks());
            return tag;
        }, tag -> new Component(NbtFields.getInt(tag, "ticks"), NbtFields.getInt(tag, "max_ticks")));
    }
}
