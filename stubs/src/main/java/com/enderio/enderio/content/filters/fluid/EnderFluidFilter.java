// Stand-in for Ender IO (com.enderio.enderio.content.filters.fluid.EnderFluidFilter), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.content.filters.fluid;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A fluid filter's settings (enderio:fluid_filter): matched fluids by filter slot. */
public record EnderFluidFilter(Map<Integer, ResourceLocation> matches, boolean isInvert) {
    /** {fluids: [{index, fluid}], invert}. */
    public static final Codec<EnderFluidFilter> CODEC = Codec.compound(filter -> {
        CompoundTag tag = new CompoundTag();
        tag.put("fluids", NbtFields.writeIndexed(filter.matches(), (entry, fluid) -> entry.putString("fluid", fluid.toString())));
        tag.putBoolean("invert", filter.isInvert());
        return tag;
    }, tag -> new EnderFluidFilter(NbtFields.readIndexed(tag, "fluids", entry -> NbtFields.getId(entry, "fluid")),
            NbtFields.getBoolean(tag, "invert")));

    public EnderFluidFilter {
        matches = Map.copyOf(matches);
    }
}
