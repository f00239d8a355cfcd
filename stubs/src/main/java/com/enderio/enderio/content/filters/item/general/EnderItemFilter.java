// Stand-in for Ender IO (com.enderio.enderio.content.filters.item.general.EnderItemFilter), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.item.general;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** An item filter's settings (data component enderio:item_filter): matched items by filter slot and options. */
public record EnderItemFilter(Map<Integer, ResourceLocation> matches, boolean shouldCompareComponents,
        DamageFilterMode damageFilterMode, boolean isInvert) {
    /** {items: [{index, item}], compare_components, damage_mode, invert}. */
    public static final Codec<EnderItemFilter> CODEC = Codec.compound(filter -> {
        CompoundTag tag = new CompoundTag();
        tag.put("items", NbtFields.writeIndexed(filter.matches(), (entry, item) -> entry.putString("item", item.toString())));
        tag.putBoolean("compare_components", filter.shouldCompareComponents());
        tag.putString("damage_mode", filter.damageFilterMode().name());
        tag.putBoolean("invert", filter.isInvert());
        return tag;
    }, tag -> new EnderItemFilter(NbtFields.readIndexed(tag, "items", entry -> NbtFields.getId(entry, "item")),
            NbtFields.getBoolean(tag, "compare_components"), NbtFields.getEnum(tag, "damage_mode", DamageFilterMode.class),
            NbtFields.getBoolean(tag, "invert")));

    public EnderItemFilter {
        matches = Map.copyOf(matches);
    }
}
