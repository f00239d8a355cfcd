/*
 * Follows the issues raised by a paste from the chat line to the HUD overlay, and then to the
 * report screen opened from the presets menu. The source priority of 30 goes through
 * ApiMachineAdapter.paste, which sets the target to 10. It raises one issue for each value from 11
 * to 30, twenty in all. The report display time is shortened to two seconds so the overlay expires
 * within a few simulated ticks, and it is set back to 6 in finally.
 */
package com.torvanor.engineerstoolkit;

import static com.torvanor.engineerstoolkit.GadgetWorld.*;
import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J3 issues and J7: a paste's issues reach the overlay panel and the report screen. */
class GadgetReportTest {
    @Test
    void pasteIssuesShowOnTheOverlayAndInTheReportScreen() {
        var player = host().player();
        var client = host().client();
        client.setScreen(null);
        gadgetInHand(player);
        place("api_machine", new BlockPos(6000, 64, 50)).priority = 30;
        var target = place("api_machine", new BlockPos(6002, 64, 50));
        click(player, new BlockPos(6000, 64, 50), true);
        ToolkitClientConfig.REPORT_DISPLAY_SECONDS.set(2);
        try {
            click(player, target.getBlockPos(), false);
            assertEquals(10, target.priority);
            // A paste that raised issues leaves an empty last chat line; the issues go to the
            // report instead.
            assertEquals("", player.messages.getLast().getString());
            // 30 − 10 = 20 issues, one per point over the clamp.
            assertEquals(20, report().size());
            var panel = hud();
            // Twenty issues fill two pages of the overlay, so the title reads 1/2 and the first
            // page starts with the issue for 11.
            assertTrue(panel.contains(Component.translatable("feedback.engineerstoolkit.title").getString() + " 1/2"), panel::toString);
            assertTrue(panel.contains("• priority 11 > 10"), panel::toString);
            // After 39 client ticks the overlay shows the page with the last issue; one more tick,
            // 40 in all, empties it.
            clientTicks(39);
            assertTrue(hud().contains("• priority 30 > 10"));
            clientTicks(1);
            assertEquals(List.of(), hud());
        } finally {
            ToolkitClientConfig.REPORT_DISPLAY_SECONDS.set(6);
        }

        // A use in open air without sneaking opens the presets screen instead of clearing.
        useInAir(player, false);
        var presets = client.screen;
        // Child 9 of the presets screen is the button for the last report; the click lands one
        // pixel inside its corner.
        var lastReport = (AbstractWidget) presets.children().get(9);
        presets.mouseClicked(lastReport.getX() + 1, lastReport.getY() + 1, 0);
        var report = assertInstanceOf(GadgetReportScreen.class, client.screen);
        var top = render(report);
        // The report screen opens at the top: the first issue is shown and the last is not.
        assertTrue(top.contains("• priority 11 > 10") && !top.contains("• priority 30 > 10"), top::toString);
        report.keyPressed(GLFW.GLFW_KEY_END, 0, 0);
        assertTrue(render(report).contains("• priority 30 > 10"));
        // Scrolling up by one notch leaves the bottom, so the last issue goes out of view again.
        report.mouseScrolled(report.width / 2.0, report.height / 2.0, 0, 1);
        assertFalse(render(report).contains("• priority 30 > 10"));
        // Escape returns to the presets screen that opened the report, rather than closing
        // everything.
        report.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(presets, client.screen);
        // Closes the presets screen so later tests do not start with it open.
        presets.onClose();
    }
}
