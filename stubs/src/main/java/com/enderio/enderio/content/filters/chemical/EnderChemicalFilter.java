// Stand-in for Ender IO (its chemical filter settings), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.chemical;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A chemical filter's settings (enderio:chemical_filter): matched chemical ids by filter slot. */
public record EnderChemicalFilter(Map<Integer, ResourceLocation> matches, boolean isInvert) {
    /** {chemicals: [{index, chemical}], invert}. */
    public static final Codec<EnderChemicalFilter> CODEC = Codec.compound(filter -> {
        CompoundTag tag = new CompoundTag();
        tag.put("chemicals", NbtFields.writeIndexed(filter.matches(), (entry, chemical) -> entry.putString("chemical", chemical.toString())));
        tag.putBoolean("invert", filter.isInvert());
        return tag;
    }, tag -> new EnderChemicalFilter(NbtFields.readIndexed(tag, "chemicals", entry -> NbtFields.getId(entry, "chemical")),
            NbtFields.getBoolean(tag, "invert")));

    public EnderChemicalFilter {
        matches = Map.copyOf(matches);
    }
}
