/*
 * Client-side state and drawing for gadget feedback reports. show stores a received report and
 * starts a countdown, tick runs the countdown only while the game is unpaused and no screen is
 * open, and it drops the report when the level changes. render draws a paged panel that fades
 * during its last ticks. The most recent non-empty report is kept until the client leaves the
 * world, for callers of lastReport, and renderLive draws the same layout for any report with a
 * page timer supplied by the caller.
 */
package com.torvanor.engineerstoolkit;

import com.torvanor.engineerstoolkit.multiblock.BuilderClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Compact in-game report panel; its countdown pauses while the game is paused or a screen is open. */
public final class GadgetFeedbackOverlay {
    /**
     * The report currently on the HUD; it empties on expiry or a level change.
     */
    private static List<Component> issues = List.of();
    /**
     * The last non-empty report, kept after the panel expires and cleared only when no level is
     * loaded.
     */
    private static List<Component> lastReport = List.of();
    private static int ticks;
    private static int duration;
    /**
     * Held only to compare identity with the client's current level.
     */
    private static Object level;

    private GadgetFeedbackOverlay() {}

    /** Empty reports clear immediately; non-empty reports remain until their configured time elapses. */
    public static void show(List<Component> report) {
        issues = List.copyOf(report);
        if (!report.isEmpty()) lastReport = report.stream().<Component>map(Component::copy).toList();
        // With a display setting of 5 seconds, duration and ticks both start at 100; an empty
        // report sets them to 0, which render treats as nothing to draw.
        duration = ticks = report.isEmpty() ? 0
                : ToolkitClientConfig.REPORT_DISPLAY_SECONDS.get() * 20;
        level = Minecraft.getInstance().level;
    }

    public static void tick(ClientTickEvent.Post event) {
        var client = Minecraft.getInstance();
        // Leaving the world forgets the last report; switching to another level only clears the
        // visible panel.
        if (client.level == null) lastReport = List.of();
        if (client.level == null || client.level != level) {
            issues = List.of(); ticks = 0; level = client.level;
        } else if (!client.isPaused() && client.screen == null && ticks > 0 && --ticks == 0) {
            issues = List.of();
        }
    }

    public static boolean hasLastReport() { return !lastReport.isEmpty(); }

    public static List<Component> lastReport() {
        return lastReport.stream().<Component>map(Component::copy).toList();
    }

    public static void render(RenderGuiEvent.Post event) {
        var client = Minecraft.getInstance();
        // The builder's material HUD takes priority, and the panel is also hidden while the GUI is
        // hidden or a screen is open.
        if (BuilderClient.materialHudActive() || ticks <= 0 || issues.isEmpty() || client.player == null ||
                client.options.hideGui || client.screen != null) return;

        var graphics = event.getGuiGraphics();
        var font = client.font;
        int screenWidth = graphics.guiWidth(); int screenHeight = graphics.guiHeight();
        // Width is a third of the GUI, clamped to 130..290; a 480-wide GUI gives 160.
        int width = Math.min(290, Math.max(130, screenWidth / 3));
        int x = 8; int y = Math.max(12, screenHeight / 4); int lineHeight = 11;
        // For a 270-high GUI, y = 67 and (270 - 67 - 55) / 11 = 13 lines per page, with at least
        // 2.
        int visible = Math.max(2, (screenHeight - y - 55) / lineHeight);
        var lines = new ArrayList<FormattedCharSequence>();
        for (var issue : issues)
            lines.addAll(font.split(Component.literal("\u2022 ").append(issue), width - 16));
        // Rounds up: 30 wrapped lines at 13 per page make 3 pages.
        int pages = Math.max(1, (lines.size() + visible - 1) / visible);
        int elapsed = Math.max(0, duration - ticks);
        // The fade takes a quarter of the duration, at most 20 ticks; a 100-tick report fades over
        // its last 20.
        int fadeTicks = Math.min(20, duration / 4);
        // Spread the pages over the time before the fade-out begins.
        int page = Math.min(pages - 1, elapsed * pages / Math.max(1, duration - fadeTicks));
        int start = page * visible;
        int count = Math.min(visible, lines.size() - start);
        // Stays 1 until ticks falls below fadeTicks, then falls linearly; 10 of 20 ticks left
        // gives 0.5.
        float fade = Math.min(1f, (float) ticks / Math.max(1, fadeTicks));
        int height = 28 + count * lineHeight;
        float opacity = ToolkitClientConfig.REPORT_BACKGROUND_OPACITY.get() / 100f;
        // With zero opacity the background is skipped, but the copper bar and the text still draw.
        if (opacity > 0f)
            graphics.fill(x, y, x + width, y + height, color(ToolkitGuiTheme.INK, fade * opacity));
        graphics.fill(x, y, x + 2, y + height, color(ToolkitGuiTheme.COPPER, fade));
        var title = Component.translatable(GadgetFeedback.TEXT + "title");
        if (pages > 1) title = title.copy().append(" " + (page + 1) + "/" + pages);
        graphics.drawString(font, title, x + 8, y + 7, color(ToolkitGuiTheme.COPPER, fade), false);
        for (int i = 0; i < count; i++)
            graphics.drawString(font, lines.get(start + i), x + 8, y + 21 + i * lineHeight,
                    color(ToolkitGuiTheme.TEXT, fade), false);
    }

    /** Draws the same panel for a report without expiry, cycling its pages over each configured display period. */
    public static void renderLive(GuiGraphics graphics, Component title, List<Component> report, int elapsed) {
        var font = Minecraft.getInstance().font;
        int width = Math.min(290, Math.max(130, graphics.guiWidth() / 3));
        int x = 8; int y = Math.max(12, graphics.guiHeight() / 4); int lineHeight = 11;
        int visible = Math.max(2, (graphics.guiHeight() - y - 55) / lineHeight);
        var lines = new ArrayList<FormattedCharSequence>();
        for (var line : report) lines.addAll(font.split(line, width - 16));
        int pages = Math.max(1, (lines.size() + visible - 1) / visible);
        int duration = ToolkitClientConfig.REPORT_DISPLAY_SECONDS.get() * 20;
        int page = Math.min(pages - 1, Math.floorMod(elapsed, duration) * pages / duration);
        int start = page * visible; int count = Math.min(visible, lines.size() - start);
        int height = 28 + count * lineHeight;
        float opacity = ToolkitClientConfig.REPORT_BACKGROUND_OPACITY.get() / 100f;
        if (opacity > 0f) graphics.fill(x, y, x + width, y + height, color(ToolkitGuiTheme.INK, opacity));
        graphics.fill(x, y, x + 2, y + height, ToolkitGuiTheme.COPPER);
        var header = title.copy();
        if (pages > 1) header = header.copy().append(" " + (page + 1) + "/" + pages);
        // Only the first wrapped line of the header is drawn, so a long title cannot push the
        // panel taller.
        graphics.drawString(font, font.split(header, width - 16).getFirst(), x + 8, y + 7, ToolkitGuiTheme.COPPER, false);
        for (int i = 0; i < count; i++)
            graphics.drawString(font, lines.get(start + i), x + 8, y + 21 + i * lineHeight, ToolkitGuiTheme.TEXT, false);
    }

    /**
     * Alpha is kept at 4 or more because vanilla font rendering treats a colour with alpha below 4
     * as fully opaque, which would make fully faded text flash solid.
     */
    private static int color(int rgb, float opacity) {
        return (Math.max(4, (int) (255 * opacity)) << 24) | (rgb & 0xFFFFFF);
    }
}
