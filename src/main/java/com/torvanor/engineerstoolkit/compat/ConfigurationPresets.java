/*
 * Keeps five named preset slots on the gadget's CustomData. The selected slot's profile sits at
 * the root, where ConfigurationProfile reads and writes it, while other slots' profiles are kept
 * under EngineersToolkitPresets.Saved and their names under Names. Readers copy the tag and
 * validate the bank; update is the only writer, renaming the selected slot and, on a switch,
 * swapping root and Saved profiles before writing the tag back.
 */
package com.torvanor.engineerstoolkit.compat;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Persists compact, validated per-block profile presets inside the existing
 * configuration gadget CustomData tag.
 */
public final class ConfigurationPresets {
    public static final int COUNT = 5;
    public static final int MAX_NAME_LENGTH = 48;
    private static final String KEY = "EngineersToolkitPresets";
    private static final List<String> PROFILE_KEYS =
            List.of("EngineersToolkitProfile", "HasConfiguration", "Mode", "AutoEject", "Priority");

    private ConfigurationPresets() {
    }

    /**
     * Works on a copy of the CustomData tag, so reads never change the stack and a write must set
     * the component again.
     */
    private static CompoundTag root(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void checkSlot(int slot) {
        if (slot < 0 || slot >= COUNT) {
            throw ConfigurationException.invalid();
        }
    }

    /**
     * Returns an empty bank when the key is absent; throws invalid when the key is not a compound,
     * Selected is missing, not an int or outside 0 to 4, or Names or Saved exist but are not
     * compounds.
     */
    private static CompoundTag bank(CompoundTag root) {
        if (!root.contains(KEY)) {
            return new CompoundTag();
        }
        if (!root.contains(KEY, Tag.TAG_COMPOUND)) {
            throw ConfigurationException.invalid();
        }
        CompoundTag bank = root.getCompound(KEY);
        if (!bank.contains("Selected", Tag.TAG_INT)) {
            throw ConfigurationException.invalid();
        }
        checkSlot(bank.getInt("Selected"));
        for (String collection : List.of("Names", "Saved")) {
            if (bank.contains(collection) && !bank.contains(collection, Tag.TAG_COMPOUND)) {
                throw ConfigurationException.invalid();
            }
        }
        return bank;
    }

    /**
     * With no bank the empty tag has no Selected entry and getInt gives 0, so a new gadget has
     * slot 0 selected.
     */
    public static int selected(ItemStack stack) {
        return bank(root(stack)).getInt("Selected");
    }

    public static String customName(ItemStack stack, int slot) {
        checkSlot(slot);
        String name = bank(root(stack)).getCompound("Names").getString(Integer.toString(slot));
        // Overlong names count as unset rather than being cut short; others pass through
        // filterText, which drops characters not allowed in chat.
        return name.length() > MAX_NAME_LENGTH ? "" : StringUtil.filterText(name);
    }

    public static Component name(ItemStack stack, int slot) {
        String custom = customName(stack, slot);
        // Blank names fall back to the translated default label numbered from 1, so slot 2 shows
        // 3.
        return custom.isBlank()
                ? Component.translatable("screen.engineerstoolkit.presets.default_name", slot + 1)
                : Component.literal(custom);
    }

    public static boolean isStored(ItemStack stack, int slot) {
        checkSlot(slot);
        CompoundTag root = root(stack);
        CompoundTag bank = bank(root);
        CompoundTag profile = slot == bank.getInt("Selected")
                ? root
                : bank.getCompound("Saved").getCompound(Integer.toString(slot));
        return profile.contains("EngineersToolkitProfile") || profile.getBoolean("HasConfiguration");
    }

    public static void update(ItemStack stack, int expectedSource, int targetSelection, String name) {
        checkSlot(expectedSource);
        checkSlot(targetSelection);
        // The name must come through filterText unchanged, so disallowed characters cause
        // rejection rather than silent removal.
        if (name == null || name.length() > MAX_NAME_LENGTH || !StringUtil.filterText(name).equals(name)) {
            throw ConfigurationException.invalid();
        }
        CompoundTag root = root(stack);
        CompoundTag bank = bank(root);
        // The caller must pass the slot currently selected; a request made against an older
        // selection is refused.
        if (bank.getInt("Selected") != expectedSource) {
            throw ConfigurationException.invalid();
        }
        CompoundTag names = bank.getCompound("Names");
        // Surrounding whitespace is stripped; a name that is empty after that removes the stored
        // entry, restoring the default label.
        String cleaned = name.strip();
        if (cleaned.isEmpty()) {
            names.remove(Integer.toString(expectedSource));
        } else {
            names.putString(Integer.toString(expectedSource), cleaned);
        }
        bank.put("Names", names);
        if (targetSelection != expectedSource) {
            CompoundTag saved = bank.getCompound("Saved");
            String targetSlot = Integer.toString(targetSelection);
            if (saved.contains(targetSlot) && !saved.contains(targetSlot, Tag.TAG_COMPOUND)) {
                throw ConfigurationException.invalid();
            }
            // Only PROFILE_KEYS leave the root; other CustomData keys stay put whichever slot is
            // selected. An empty copy deletes the slot's Saved entry instead of storing an empty
            // compound.
            CompoundTag source = new CompoundTag();
            for (String profileKey : PROFILE_KEYS) {
                if (root.contains(profileKey)) {
                    source.put(profileKey, root.get(profileKey).copy());
                }
            }
            if (source.isEmpty()) {
                saved.remove(Integer.toString(expectedSource));
            } else {
                saved.put(Integer.toString(expectedSource), source);
            }

            // Every profile key is cleared from the root before the target's keys are copied in,
            // so nothing from the old slot leaks through; switching to a slot with no saved entry
            // leaves the root without a profile.
            CompoundTag target = saved.getCompound(targetSlot);
            for (String profileKey : PROFILE_KEYS) {
                root.remove(profileKey);
                if (target.contains(profileKey)) {
                    root.put(profileKey, target.get(profileKey).copy());
                }
            }
            saved.remove(targetSlot);
            bank.put("Saved", saved);
        }
        bank.putInt("Selected", targetSelection);
        root.put(KEY, bank);
        // All edits were made on the copied tag, so the stack changes only at this set and any
        // earlier throw leaves it as it was.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
