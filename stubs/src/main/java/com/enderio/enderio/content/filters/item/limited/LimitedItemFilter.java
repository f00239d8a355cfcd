// Stand-in for Ender IO (com.enderio.enderio.content.filters.item.limited.LimitedItemFilter), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.item.limited;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A limited item filter's settings (enderio:limited_item_filter): items with the count to keep, by slot. */
public record LimitedItemFilter(Map<Integer, Match> matches, boolean shouldCompareComponents, boolean isInvert) {
    /** {items: [{index, item, count}], compare_components, invert}. */
    public static final Codec<LimitedItemFilter> CODEC = Codec.compound(filter -> {
        CompoundTag tag = new CompoundTag();
        tag.put("items", NbtFields.writeIndexed(filter.matches(), (entry, match) -> {
            entry.putString("item", match.item().toString());
            entry.putInt("count", match.count());
        }));
        tag.putBoolean("compare_components", filter.shouldCompareComponents());
        tag.putBoolean("invert", filter.isInvert());
        return tag;
    }, tag -> new LimitedItemFilter(
            NbtFields.readIndexed(tag, "items", entry -> new Match(NbtFields.getId(entry, "item"), NbtFields.getInt(entry, "count"))),
            NbtFields.getBoolean(tag, "compare_components"), NbtFields.getBoolean(tag, "invert")));

    public LimitedItemFilter {
        matches = Map.copyOf(matches);
    }

    /** One limited item and how many of it to keep. */
    public record Match(ResourceLocation item, int count) {
    }
}
