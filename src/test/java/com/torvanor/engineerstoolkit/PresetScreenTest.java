/*
 * Drives the presets screen opened by a plain use in open air after an api_machine has been
 * copied. The test renames slot 0, switches between slots 0 and 1, closes the screen, and checks
 * that the server ignores PresetEditPayload edits it should not accept. Widgets are found by their
 * child index in the client's current screen, and press clicks one pixel inside a widget's corner.
 * shown() ticks the server before rendering, so the screen draws what the menu has just synced.
 */
package com.torvanor.engineerstoolkit;

import static com.torvanor.engineerstoolkit.GadgetWorld.*;
import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torvanor.engineerstoolkit.compat.ConfigurationPresets;
import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J6: the presets menu and screen opened by using the gadget in open air. */
class PresetScreenTest {
    /**
     * The index follows the order in which the screen adds its children; the cast fails if that
     * child is not a widget.
     */
    private static AbstractWidget widget(int index) {
        return (AbstractWidget) host().client().screen.children().get(index);
    }

    private static void press(AbstractWidget widget) {
        click(host().client().screen, widget.getX() + 1, widget.getY() + 1);
    }

    /** Lets the server sync the menu, then draws the screen and returns the text it shows. */
    private static java.util.List<String> shown() {
        host().server().tickServer();
        return render(host().client().screen);
    }

    @Test
    void presetsScreenSwitchesRenamesAndCloses() {
        var player = host().player();
        var stack = gadgetInHand(player);
        var pos = new BlockPos(6000, 64, 30);
        place("api_machine", pos).priority = 3;
        click(player, pos, true);
        // At GUI scale 2 the screen is wide enough for the preview pane.
        host().client().getWindow().setGuiScale(2);
        try {
            useInAir(player, false);
        } finally {
            // The screen is already open at scale 2; scale 3 is restored for the tests that
            // follow.
            host().client().getWindow().setGuiScale(3);
        }
        // Both sides are open: the server-side menu on the player and the screen on the client.
        var menu = assertInstanceOf(ConfigurationPresetMenu.class, player.containerMenu);
        assertInstanceOf(ConfigurationPresetScreen.class, host().client().screen);
        var first = shown();
        // The preview pane shows the adapter's summary of the copied priority 3.
        assertTrue(first.contains("Priority: 3"), first::toString);

        // Child 5 is the name box of the selected preset.
        var name = assertInstanceOf(EditBox.class, widget(5));
        press(name);
        "Alpha".chars().forEach(c -> host().client().screen.charTyped((char) c, 0));
        // 257 is the GLFW Enter key, which commits the typed name to slot 0.
        host().client().screen.keyPressed(257, 0, 0);
        assertEquals("Alpha", ConfigurationPresets.customName(stack, 0));

        // Selecting slot 1 makes the gadget's active profile empty, while slot 0 keeps the copy.
        press(widget(1));
        assertEquals(1, ConfigurationPresets.selected(stack));
        assertFalse(ConfigurationProfile.isStored(stack));
        assertTrue(ConfigurationPresets.isStored(stack, 0));
        var text = shown();
        // The lines are joined because the help text may be wrapped across several rendered lines.
        assertTrue(String.join(" ", text).contains(
                Component.translatable("screen.engineerstoolkit.presets.empty_help").getString()), text::toString);
        // The slot 0 button is labelled with its one-based number followed by the custom name.
        assertTrue(((Button) widget(0)).getMessage().getString().startsWith("1. Alpha"));

        press(widget(0));
        shown();
        assertEquals(0, ConfigurationPresets.selected(stack));
        // Switching back to slot 0 brings its stored profile back as the active one.
        assertEquals("Priority: 3", ConfigurationProfile.read(stack).summary().getFirst());

        // A payload carrying a container id that does not match the open menu leaves the selection
        // at 0.
        PacketDistributor.sendToServer(new PresetEditPayload(menu.containerId + 1, 0, 2, ""));
        assertEquals(0, ConfigurationPresets.selected(stack));
        // With a copy of the stack in hand, even the matching container id leaves the original
        // stack at 0.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        PacketDistributor.sendToServer(new PresetEditPayload(menu.containerId, 0, 2, ""));
        assertEquals(0, ConfigurationPresets.selected(stack));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Child 7 closes the screen, which also closes the server-side menu.
        press(widget(7));
        assertNull(host().client().screen);
        assertNotSame(menu, player.containerMenu);
        // Once the menu has been replaced, its old container id is ignored as well.
        PacketDistributor.sendToServer(new PresetEditPayload(menu.containerId, 0, 2, ""));
        assertEquals(0, ConfigurationPresets.selected(stack));
    }
}
