/*
 * Immutable record of a layout Builder's size, count, axis mask, tier, glass flag and port index
 * lists, with NBT save and load.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** Immutable options for a layout Builder; the port lists are capped at 54 entries in total. */
public record BuilderConfiguration(int width, int height, int depth, int count, int secondary, int tier, boolean glass,
                                   List<Integer> valves, List<Integer> interfaces, boolean separateInterfaces) {
    /**
     * List.copyOf makes both lists unmodifiable and rejects null entries; the 54 limit covers
     * valves and interfaces together, so 30 valves plus 25 interfaces fail.
     */
    public BuilderConfiguration { valves = List.copyOf(valves); interfaces = List.copyOf(interfaces); if (valves.size() + interfaces.size() > 54) throw new IllegalArgumentException("Too many chamber ports"); }
    /**
     * The seven-argument form has no ports and sets separateInterfaces to true, the same value
     * load uses when the key is missing.
     */
    public BuilderConfiguration(int width, int height, int depth, int count, int secondary, int tier, boolean glass) { this(width, height, depth, count, secondary, tier, glass, List.of(), List.of(), true); }
    public BuilderConfiguration ports(List<Integer> valves, List<Integer> interfaces, boolean separate) { return new BuilderConfiguration(width, height, depth, count, secondary, tier, glass, valves, interfaces, separate); }
    /**
     * Empty port lists are left out of the tag, and load turns missing arrays back into empty
     * lists, so a configuration without ports comes back equal.
     */
    public CompoundTag save() { CompoundTag tag = new CompoundTag(); tag.putInt("width", width); tag.putInt("height", height); tag.putInt("depth", depth); tag.putInt("count", count); tag.putInt("secondary", secondary); tag.putInt("tier", tier); tag.putBoolean("glass", glass); if (!valves.isEmpty()) tag.putIntArray("valves", valves); if (!interfaces.isEmpty()) tag.putIntArray("interfaces", interfaces); tag.putBoolean("separateInterfaces", separateInterfaces); return tag; }
    public static BuilderConfiguration load(CompoundTag tag) { return new BuilderConfiguration(tag.getInt("width"), tag.getInt("height"), tag.getInt("depth"), tag.getInt("count"),
            tag.getInt("secondary"), tag.getInt("tier"), tag.getBoolean("glass"), ints(tag, "valves"), ints(tag, "interfaces"), !tag.contains("separateInterfaces") || tag.getBoolean("separateInterfaces")); }
    /**
     * Each array is checked on its own before boxing; the combined limit is then enforced by the
     * constructor.
     */
    private static List<Integer> ints(CompoundTag tag, String key) { var values = tag.getIntArray(key); if (values.length > 54) throw new IllegalArgumentException("Too many chamber ports"); return Arrays.stream(values).boxed().toList(); }
}
