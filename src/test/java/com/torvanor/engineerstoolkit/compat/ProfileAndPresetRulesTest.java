/*
 * Checks the limits a configuration profile enforces, how it is stored in a gadget stack's custom
 * data, and the preset bank that swaps profiles among five slots. Profiles round-trip through
 * write and read. Malformed or unknown-format data is refused with ConfigurationException. Legacy
 * flat keys are read, then dropped on the next write. A preset update either applies in full or
 * leaves the stack exactly as it was.
 */
package com.torvanor.engineerstoolkit.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** The rules the gadget's stored profile and its five presets rest on. */
class ProfileAndPresetRulesTest {
    private static final ResourceLocation ID = ResourceLocation.parse("toolkittest:rules");

    /**
     * Play.host() runs before the gadget supplier is read. The given root becomes the stack's
     * whole custom data, so a test can hand-build any stored layout, legacy or corrupt.
     */
    private static ItemStack stack(CompoundTag root) {
        Play.host();
        ItemStack stack = new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    /**
     * Two profiles built from the same priority compare equal, which the round-trip assertions
     * rely on. The one summary line follows the legacy form shown below: priority 4 gives
     * "Priority: 4".
     */
    private static ConfigurationProfile profile(int priority) {
        CompoundTag settings = new CompoundTag();
        settings.putInt("Priority", priority);
        return new ConfigurationProfile(ID, 1, ID, settings, List.of("Priority: " + priority));
    }

    @Test
    void profileLimitsAndMalformedData() {
        var settings = new CompoundTag();
        // Bounds traced: 16 summary lines of 160 characters pass. A 17th line, a 161-character
        // line, format 0 or a null first id each throw.
        assertDoesNotThrow(() -> new ConfigurationProfile(ID, 1, ID, settings, Collections.nCopies(16, "x".repeat(160))));
        assertThrows(ConfigurationException.class, () -> new ConfigurationProfile(ID, 1, ID, settings, Collections.nCopies(17, "")));
        assertThrows(ConfigurationException.class, () -> new ConfigurationProfile(ID, 1, ID, settings, List.of("x".repeat(161))));
        assertThrows(ConfigurationException.class, () -> new ConfigurationProfile(ID, 0, ID, settings, List.of()));
        assertThrows(ConfigurationException.class, () -> new ConfigurationProfile(null, 1, ID, settings, List.of()));

        var stack = stack(new CompoundTag());
        profile(3).write(stack);
        assertEquals(profile(3), ConfigurationProfile.read(stack));
        // copyTag gives a detached root that is corrupted step by step. Each stack(root) below
        // reads the mutated copy, not the stack written above.
        var root = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        // Only format 1 is readable: 2 is rejected on read, and 0 is already rejected by the
        // constructor.
        root.getCompound(ConfigurationProfile.KEY).putInt("Format", 2);
        assertThrows(ConfigurationException.class, () -> ConfigurationProfile.read(stack(root)));
        root.getCompound(ConfigurationProfile.KEY).putInt("Format", 1);
        root.getCompound(ConfigurationProfile.KEY).putString("Adapter", "Not An Id");
        assertThrows(ConfigurationException.class, () -> ConfigurationProfile.read(stack(root)));
        // Replacing the profile compound under KEY with a plain string must also throw, not read
        // as an empty profile.
        root.putString(ConfigurationProfile.KEY, "flat");
        assertThrows(ConfigurationException.class, () -> ConfigurationProfile.read(stack(root)));

        // Legacy data sits as flat keys at the root. Without Priority it is refused. With it, the
        // summary lists Mode, Auto Eject and Priority in that order, with a true boolean shown as
        // ON.
        var legacy = new CompoundTag();
        legacy.putBoolean("HasConfiguration", true);
        legacy.putString("Mode", "RUN");
        legacy.putBoolean("AutoEject", true);
        assertThrows(ConfigurationException.class, () -> ConfigurationProfile.read(stack(legacy)));
        legacy.putInt("Priority", 4);
        var old = stack(legacy);
        assertEquals(List.of("Mode: RUN", "Auto Eject: ON", "Priority: 4"), ConfigurationProfile.read(old).summary());
        // Writing a new profile over legacy data removes the old flat keys such as Mode.
        profile(5).write(old);
        assertFalse(old.get(DataComponents.CUSTOM_DATA).copyTag().contains("Mode"));
    }

    @Test
    void presetSwitchingMovesTheProfileAndRefusesStaleOrBadRequests() {
        var stack = stack(new CompoundTag());
        profile(1).write(stack);
        // Arguments are the stack, the preset believed selected, the preset to switch to and a
        // name. Trace: profile 1 is parked in preset 0 under the trimmed name "First"; preset 2
        // holds nothing, so no current profile remains.
        ConfigurationPresets.update(stack, 0, 2, "  First ");
        assertEquals(List.of(2, "First"), List.of(ConfigurationPresets.selected(stack), ConfigurationPresets.customName(stack, 0)));
        assertFalse(ConfigurationProfile.isStored(stack));
        profile(2).write(stack);
        // Switching back restores profile 1 and parks profile 2 in preset 2. Preset 1 was never
        // used and stays empty.
        ConfigurationPresets.update(stack, 2, 0, "");
        assertEquals(profile(1), ConfigurationProfile.read(stack));
        assertTrue(ConfigurationPresets.isStored(stack, 2));
        assertFalse(ConfigurationPresets.isStored(stack, 1));
        // A same-slot update only renames, and a blank name is stored as the empty string.
        ConfigurationPresets.update(stack, 0, 0, " ");
        assertEquals("", ConfigurationPresets.customName(stack, 0));

        var before = stack.copy();
        // Refused in turn: a stale current preset (1 while 0 is selected), target 5 outside 0 to
        // 4, a 49-character name, a tab in the name, and a null name. After each one the stack
        // must still match the copy taken before.
        for (Runnable refused : List.<Runnable>of(
                () -> ConfigurationPresets.update(stack, 1, 2, ""),
                () -> ConfigurationPresets.update(stack, 0, 5, ""),
                () -> ConfigurationPresets.update(stack, 0, 1, "x".repeat(49)),
                () -> ConfigurationPresets.update(stack, 0, 1, "tab\there"),
                () -> ConfigurationPresets.update(stack, 0, 1, null))) {
            assertThrows(ConfigurationException.class, refused::run);
            assertTrue(ItemStack.matches(before, stack));
        }

        // A bank whose Selected lies outside the five presets, or whose Names entry is a plain
        // string, fails as soon as the selection is read.
        var bank = new CompoundTag();
        bank.putInt("Selected", 7);
        var root = new CompoundTag();
        root.put("EngineersToolkitPresets", bank);
        assertThrows(ConfigurationException.class, () -> ConfigurationPresets.selected(stack(root)));
        bank.putInt("Selected", 1);
        bank.putString("Names", "flat");
        assertThrows(ConfigurationException.class, () -> ConfigurationPresets.selected(stack(root)));
    }
}
