/*
 * Checks two gadget behaviours through the shared GadgetWorld helpers: a sneaking use in open air
 * that clears a stored profile, and the tooltip drawn for a stored profile. Each test gets the
 * booted host's player and puts a gadget in their hand. It then places an api_machine and
 * sneak-clicks it, which copies its priority into the stack before anything is checked. Tooltip
 * lines are compared by translation key via Play::key, so the assertions do not depend on the
 * language loaded.
 */
package com.torvanor.engineerstoolkit;

import static com.torvanor.engineerstoolkit.GadgetWorld.*;
import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** J4 clear in open air and J5 the gadget's tooltip. */
class GadgetClearTooltipTest {
    /**
     * Common prefix of the tooltip translation keys; each check appends a suffix such as "preset"
     * or "empty".
     */
    private static final String TOOLTIP = "tooltip.engineerstoolkit.configuration_gadget.";

    @Test
    void sneakUseInAirClearsTheProfile() {
        var player = host().player();
        var stack = gadgetInHand(player);
        place("api_machine", new BlockPos(6000, 64, 20));
        click(player, new BlockPos(6000, 64, 20), true);
        assertTrue(ConfigurationProfile.isStored(stack));
        useInAir(player, true);
        assertEquals("message.engineerstoolkit.configuration_gadget.cleared", lastMessage(player));
        assertFalse(ConfigurationProfile.isStored(stack));
        // With nothing left to clear, a second sneaking use answers with the tooltip's empty key
        // instead of the cleared message.
        useInAir(player, true);
        assertEquals(TOOLTIP + "empty", lastMessage(player));
    }

    @Test
    void tooltipShowsPresetSourceSummaryAndHints() {
        var player = host().player();
        var stack = gadgetInHand(player);
        var pos = new BlockPos(6000, 64, 22);
        place("api_machine", pos).priority = 4;
        click(player, pos, true);
        var lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL);
        var text = lines.stream().map(Play::key).toList();
        // Comparison starts at the preset line, so any lines above it, such as the item name, do
        // not affect the test.
        int first = text.indexOf(TOOLTIP + "preset");
        // Expected order: preset, stored, source, then the adapter's describe output ("Priority:
        // 4" from the priority set above), a blank separator and the four usage hints.
        assertEquals(List.of(TOOLTIP + "preset", TOOLTIP + "stored", TOOLTIP + "source", "Priority: 4", "",
                TOOLTIP + "copy", TOOLTIP + "paste", TOOLTIP + "clear", TOOLTIP + "presets"),
                text.subList(first, text.size()));
        var preset = (TranslatableContents) lines.get(first).getContents();
        // No custom name was given, so the preset line's arguments are the number 1 and the
        // default-name component.
        assertEquals(1, preset.getArgs()[0]);
        assertEquals("screen.engineerstoolkit.presets.default_name", key((Component) preset.getArgs()[1]));
        // Two lines below the preset line is the source line, whose argument names the copied
        // block.
        var source = (TranslatableContents) lines.get(first + 2).getContents();
        assertEquals(MACHINES.get("api_machine").getDescriptionId(),
                key((Component) source.getArgs()[0]));
    }
}
