/*
 * Holds the shared ARGB palette and a frame routine for toolkit screens. frame paints layered
 * fills, each drawn over the one before: a one-pixel copper border, the ink body, a 32-pixel panel
 * header with the gadget icon and title, a two-pixel copper rule below it, and a thin separator 34
 * pixels above the bottom.
 */
package com.torvanor.engineerstoolkit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ToolkitGuiTheme {
    public static final int INK = 0xFF101C27;
    public static final int PANEL = 0xFF1B2D3C;
    public static final int COPPER = 0xFFCD9564;
    public static final int TEXT = 0xFFE5EBEF;
    public static final int MUTED = 0xFF9FB2BF;

    private ToolkitGuiTheme() {
    }

    public static void frame(GuiGraphics graphics, Font font, Component title, int left, int top, int width, int height) {
        graphics.fill(left - 1, top - 1, left + width + 1, top + height + 1, COPPER);
        graphics.fill(left, top, left + width, top + height, INK);
        graphics.fill(left, top, left + width, top + 32, PANEL);
        graphics.fill(left, top + 32, left + width, top + 34, COPPER);
        graphics.renderItem(EngineersToolkit.CONFIGURATION_GADGET.get().getDefaultInstance(), left + 10, top + 8);
        graphics.drawString(font, title, left + 34, top + 12, TEXT, false);
        graphics.fill(left + 8, top + height - 34, left + width - 8, top + height - 33, PANEL);
    }
}
