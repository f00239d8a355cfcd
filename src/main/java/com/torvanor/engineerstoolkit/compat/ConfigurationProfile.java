/*
 * Record for one copied block configuration: the adapter and revision that produced it, the source
 * block, a settings tag and at most 16 summary lines. read rebuilds it from a gadget's CustomData,
 * accepting the format-1 EngineersToolkitProfile compound or the older root-level HasConfiguration
 * fields; write removes both forms before storing a format-1 compound, and clear only removes
 * them. These five keys match ConfigurationPresets' PROFILE_KEYS, so preset switching moves
 * exactly what these methods touch.
 */
package com.torvanor.engineerstoolkit.compat;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A versioned block-settings snapshot stored inside gadget CustomData. */
public record ConfigurationProfile(ResourceLocation adapter, int revision, ResourceLocation block,
                                   CompoundTag settings, List<String> summary) {
    public static final String KEY = "EngineersToolkitProfile";
    private static final ResourceLocation LEGACY_TEST_MACHINE =
            ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "test_machine");

    /**
     * Rejects a null adapter or block (tryParse gives null for a malformed id), a revision below
     * 1, more than 16 summary lines or any line longer than 160 characters.
     */
    public ConfigurationProfile {
        if (adapter == null || block == null || revision < 1 || summary.size() > 16
                || summary.stream().anyMatch(line -> line.length() > 160)) {
            throw ConfigurationException.invalid();
        }
        // The record keeps its own settings tag and an unmodifiable summary list, so later edits
        // to the caller's objects do not reach it.
        settings = settings.copy();
        summary = List.copyOf(summary);
    }

    /**
     * Either form counts as stored; the key being present is enough even if its content would fail
     * read.
     */
    public static boolean isStored(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return data.contains(KEY) || data.getBoolean("HasConfiguration");
    }

    public static ConfigurationProfile read(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (root.contains(KEY)) {
            if (!root.contains(KEY, Tag.TAG_COMPOUND)) {
                throw ConfigurationException.invalid();
            }
            CompoundTag profile = root.getCompound(KEY);
            // Only format 1 is accepted, and Revision, Settings and Summary must exist with these
            // types; Adapter and Block are checked later through tryParse and the constructor.
            if (!profile.contains("Format", Tag.TAG_INT) || profile.getInt("Format") != 1
                    || !profile.contains("Revision", Tag.TAG_INT)
                    || !profile.contains("Settings", Tag.TAG_COMPOUND)
                    || !profile.contains("Summary", Tag.TAG_LIST)) {
                throw ConfigurationException.invalid();
            }

            // getList with TAG_STRING yields an empty list when Summary holds another element
            // type, so such a list reads as no summary lines rather than failing.
            ListTag summaryTag = profile.getList("Summary", Tag.TAG_STRING);
            if (summaryTag.size() > 16) {
                throw ConfigurationException.invalid();
            }
            return new ConfigurationProfile(
                    ResourceLocation.tryParse(profile.getString("Adapter")),
                    profile.getInt("Revision"),
                    ResourceLocation.tryParse(profile.getString("Block")),
                    profile.getCompound("Settings"),
                    summaryTag.stream().map(Tag::getAsString).toList());
        }

        // Legacy copies store only these three fields at the root.
        if (!root.getBoolean("HasConfiguration")) {
            throw ConfigurationException.invalid();
        }
        // The legacy form needs all three fields; any one missing makes it invalid.
        CompoundTag settings = new CompoundTag();
        for (String key : List.of("Mode", "AutoEject", "Priority")) {
            if (!root.contains(key)) {
                throw ConfigurationException.invalid();
            }
            settings.put(key, root.get(key).copy());
        }
        // Legacy data is credited to the test_machine adapter and block at revision 1, with a
        // summary built from the values: Mode Fast, AutoEject true and Priority 3 give "Mode:
        // Fast", "Auto Eject: ON" and "Priority: 3".
        return new ConfigurationProfile(LEGACY_TEST_MACHINE, 1, LEGACY_TEST_MACHINE, settings, List.of(
                "Mode: " + settings.getString("Mode"),
                "Auto Eject: " + (settings.getBoolean("AutoEject") ? "ON" : "OFF"),
                "Priority: " + settings.getInt("Priority")));
    }

    /**
     * The compound is built in full first; the single update then removes both stored forms and
     * puts the new one, so a legacy copy is replaced rather than left beside it.
     */
    public void write(ItemStack stack) {
        CompoundTag profile = new CompoundTag();
        profile.putInt("Format", 1);
        profile.putString("Adapter", adapter.toString());
        profile.putInt("Revision", revision);
        profile.putString("Block", block.toString());
        profile.put("Settings", settings.copy());
        ListTag summaryTag = new ListTag();
        summary.forEach(line -> summaryTag.add(StringTag.valueOf(line)));
        profile.put("Summary", summaryTag);

        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            removeConfiguration(root);
            root.put(KEY, profile);
        });
    }

    public static void clear(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, ConfigurationProfile::removeConfiguration);
    }

    private static void removeConfiguration(CompoundTag root) {
        for (String key : List.of(KEY, "HasConfiguration", "Mode", "AutoEject", "Priority")) {
            root.remove(key);
        }
    }
}
