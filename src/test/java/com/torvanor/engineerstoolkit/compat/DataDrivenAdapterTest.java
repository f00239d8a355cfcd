/*
 * Tests data-pack JSON definitions under toolkit_compatibility/ that make the GadgetWorld
 * "machine" block copyable and pasteable through NbtSettingsAdapter. The two world tests load a
 * temporary pack with reload(pack(...)). Each calls reload() with no packs in finally, so the
 * definitions are dropped again before other tests run. definitionsAreValidated calls
 * NbtSettingsAdapter.parse directly on mutated copies of the definition. It expects every broken
 * variant to be refused with an exception.
 */
package com.torvanor.engineerstoolkit.compat;

import static com.torvanor.engineerstoolkit.GadgetWorld.*;
import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** J8: data-pack definitions under toolkit_compatibility/ make a block copy/pasteable. */
class DataDrivenAdapterTest {
    /**
     * Three settings match Machine's top-level tag keys: Mode is an enum of three values,
     * AutoEject has a display label, and Priority is limited to 0..9.
     */
    private static final String MACHINE = """
            {"schema_version": 1, "revision": 1, "block": "toolkittest:machine", "block_entity": "toolkittest:machine",
             "settings": [{"key": "Mode", "type": "enum", "values": ["IDLE", "RUN", "JAM"]},
                          {"key": "AutoEject", "label": "Auto Eject", "type": "boolean"},
                          {"key": "Priority", "type": "int", "min": 0, "max": 9}]}""";

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void definitionMakesTheMachineCopyAndPasteable() {
        // The map key is the path under data/: the namespace, then toolkit_compatibility/, then
        // the file name.
        reload(pack(Map.of("toolkittest/toolkit_compatibility/machine.json", MACHINE)));
        try {
            var player = host().player();
            var stack = gadgetInHand(player);
            var source = place("machine", new BlockPos(6000, 64, 60));
            source.mode = "RUN";
            source.autoEject = true;
            source.priority = 7;
            var target = place("machine", new BlockPos(6002, 64, 60));
            click(player, source.getBlockPos(), true);
            // Each summary line is the label, or the key when no label is set, followed by the
            // value; true is shown as ON.
            assertEquals(List.of("Mode: RUN", "Auto Eject: ON", "Priority: 7"), ConfigurationProfile.read(stack).summary());
            click(player, target.getBlockPos(), false);
            assertEquals(MESSAGE + "pasted", lastMessage(player));
            assertEquals(List.of("RUN", true, 7), List.of(target.mode, target.autoEject, target.priority));

            // Priority 10 is above the definition's max of 9, so the copy is refused as invalid.
            source.priority = 10;
            click(player, source.getBlockPos(), true);
            assertEquals(List.of(MESSAGE + "invalid"), report());
            source.priority = 9;
            // FAST is not one of the enum values, so this copy is refused as well.
            source.mode = "FAST";
            forgetReport();
            click(player, source.getBlockPos(), true);
            assertEquals(List.of(MESSAGE + "invalid"), report());
            var stored = ConfigurationProfile.read(stack);
            // The refused copies left the first profile, with priority 7, in the stack.
            assertEquals("Priority: 7", stored.summary().get(2));
            var settings = stored.settings();
            // A hand-written profile with priority 12 is outside 0..9; the paste is refused and
            // the target keeps 7.
            settings.putInt("Priority", 12);
            new ConfigurationProfile(stored.adapter(), 1, stored.block(), settings, List.of()).write(stack);
            forgetReport();
            click(player, target.getBlockPos(), false);
            assertEquals(List.of(MESSAGE + "invalid"), report());
            assertEquals(7, target.priority);
            settings.putInt("Priority", 1);
            // JAM is a listed enum value and 1 is in range, so this profile passes validation.
            // Machine.loadAdditional then throws on JAM after taking priority 1.
            settings.putString("Mode", "JAM");
            new ConfigurationProfile(stored.adapter(), 1, stored.block(), settings, List.of()).write(stack);
            click(player, target.getBlockPos(), false);
            assertEquals(List.of(MESSAGE + "failed"), report());
            // Despite that half-finished load, the target still reads RUN and 7, so a failed paste
            // leaves the block's values as they were.
            assertEquals(List.of("RUN", 7), List.of(target.mode, target.priority));
        } finally {
            reload();
        }
    }

    @Test
    void twoDefinitionsForOneBlockDisableEachOther() {
        // Two packs in different namespaces define the same block; neither definition takes
        // effect, so the block counts as unsupported.
        reload(pack(Map.of("toolkittest/toolkit_compatibility/machine.json", MACHINE,
                "other/toolkit_compatibility/machine.json", MACHINE)));
        try {
            gadgetInHand(host().player());
            place("machine", new BlockPos(6000, 64, 62));
            click(host().player(), new BlockPos(6000, 64, 62), true);
            assertEquals(List.of(MESSAGE + "unsupported"), report());
        } finally {
            reload();
        }
    }

    @Test
    void definitionsAreValidated() {
        var id = ResourceLocation.parse("toolkittest:machine");
        var parsed = NbtSettingsAdapter.parse(id, json(MACHINE));
        // A valid definition yields the block id it was parsed for and its declared revision.
        assertEquals(List.of(id, 1), List.of(parsed.block(), parsed.revision()));
        // The variants, in order: schema version 2, revision 0, a duplicate Priority key, the key
        // "id", a key starting with a digit, type float, max −1 below min 0, no enum values, a
        // repeated enum value, and an empty settings list.
        for (String broken : List.of(
                MACHINE.replace("\"schema_version\": 1", "\"schema_version\": 2"),
                MACHINE.replace("\"revision\": 1", "\"revision\": 0"),
                MACHINE.replace("\"key\": \"Mode\"", "\"key\": \"Priority\""),
                MACHINE.replace("\"key\": \"Mode\"", "\"key\": \"id\""),
                MACHINE.replace("\"key\": \"Mode\"", "\"key\": \"9Mode\""),
                MACHINE.replace("\"type\": \"boolean\"", "\"type\": \"float\""),
                MACHINE.replace("\"max\": 9", "\"max\": -1"),
                MACHINE.replace("[\"IDLE\", \"RUN\", \"JAM\"]", "[]"),
                MACHINE.replace("\"RUN\", \"JAM\"", "\"RUN\", \"RUN\""),
                MACHINE.replaceAll("(?s)\"settings\": \\[.*]}", "\"settings\": []}"))) {
            // The broken text is passed as the assertion message, so a failure shows which variant
            // was accepted.
            assertThrows(IllegalArgumentException.class, () -> NbtSettingsAdapter.parse(id, json(broken)), broken);
        }
        // A fractional revision such as 1.5 throws ArithmeticException rather than
        // IllegalArgumentException.
        assertThrows(ArithmeticException.class,
                () -> NbtSettingsAdapter.parse(id, json(MACHINE.replace("\"revision\": 1", "\"revision\": 1.5"))));
    }
}
