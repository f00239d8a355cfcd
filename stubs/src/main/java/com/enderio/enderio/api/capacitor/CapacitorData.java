// Stand-in for Ender IO (com.enderio.enderio.api.capacitor.CapacitorData), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.api.capacitor;

import com.enderio.enderio.foundation.NbtFields;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** A capacitor's base level and its modifiers by name (e.g. "energy_capacity"). */
public record CapacitorData(float base, Map<String, Float> modifiers) {
    public static final CapacitorData NONE = new CapacitorData(0, Map.of());

    /** {base: float, modifiers: {name: float}}. */
    public static final Codec<CapacitorData> CODEC = Codec.compound(data -> {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("base", data.base());
        CompoundTag modifiers = new CompoundTag();
        data.modifiers().forEach(modifiers::putFloat);
        tag.put("modifiers", modifiers);
        return tag;
    }, tag -> {
        CompoundTag modifiers = NbtFields.getCompound(tag, "modifiers");
        Map<String, Float> values = new TreeMap<>();
        for (String key : modifiers.getAllKeys()) {
            if (!modifiers.contains(key, Tag.TAG_FLOAT)) throw new IllegalArgumentException("Modifier " + key + " is not a float");
            values.put(key, modifiers.getFloat(key));
        }
        return new CapacitorData(NbtFields.getFloat(tag, "base"), values);
    });

    public CapacitorData {
        modifiers = Map.copyOf(modifiers);
    }
}
