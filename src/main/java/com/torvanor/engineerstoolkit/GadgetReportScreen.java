/*
 * Shows a read-only, scrollable report as wrapped bullet lines inside a framed panel, then returns
 * to the screen that opened it. init sizes the panel from the window and rebuilds the wrapped
 * lines. renderBackground draws the frame, a clipped slice of lines starting at firstLine, and a
 * scrollbar. Wheel and key input move firstLine only through scroll or the same bound, so the
 * slice always stays inside the line list. Closing goes back to the parent unless the parent is a
 * container screen whose menu the player no longer has open.
 */
package com.torvanor.engineerstoolkit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class GadgetReportScreen extends Screen {
    private final Screen parent;
    private final List<Component> report;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int textTop;
    private int bottom;
    private int visibleLines;
    private int firstLine;

    public GadgetReportScreen(Screen parent, List<Component> report) {
        super(Component.translatable("screen.engineerstoolkit.report.title"));
        this.parent = parent;
        // Each issue is copied with Component::copy and the copies are kept in an unmodifiable
        // list, so the text shown is fixed when the screen is built.
        this.report = report.stream().<Component>map(Component::copy).toList();
    }

    @Override
    protected void init() {
        // The panel is capped at 660 by 420 and keeps a 10-pixel margin on each side of smaller
        // windows; for example, a 500-wide window gives panelWidth 480 and left 10.
        panelWidth = Math.min(660, width - 20);
        panelHeight = Math.min(420, height - 20);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        textTop = top + 66;
        bottom = top + panelHeight - 34;
        // Rows are 12 pixels tall after 8 pixels of padding, with at least one row so the scroll
        // bound and the thumb size stay defined. A full 420-high panel gives (320 - 8) / 12 = 26
        // rows.
        visibleLines = Math.max(1, (bottom - textTop - 8) / 12);
        // init runs again on every resize, so the wrapped lines are rebuilt at the new width of
        // panelWidth - 40 rather than appended.
        lines.clear();
        if (report.isEmpty()) {
            lines.addAll(font.split(Component.translatable(
                    "screen.engineerstoolkit.presets.last_report_none"), panelWidth - 40));
        }
        for (var issue : report) {
            // A blank line separates issues. The first issue gets none, and an empty report only
            // ever shows the placeholder text.
            if (!lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
            lines.addAll(font.split(Component.literal("• ").append(issue), panelWidth - 40));
        }
        // Re-clamps any kept firstLine against the new line count, so a resize cannot leave the
        // view past the end.
        scroll(0);
        // The Done button sits in the 34-pixel footer below the text area.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(left + panelWidth - 90, bottom + 7, 78, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderBackground(graphics, mouseX, mouseY, partialTicks);
        ToolkitGuiTheme.frame(graphics, font, title, left, top, panelWidth, panelHeight);
        graphics.drawString(font, Component.translatable(
                "screen.engineerstoolkit.report.subtitle"), left + 14, top + 44,
                ToolkitGuiTheme.COPPER, false);
        // Clipping keeps any row that runs past the text area out of the footer.
        graphics.enableScissor(left + 14, textTop, left + panelWidth - 14, bottom - 7);
        for (int i = 0; i < visibleLines && firstLine + i < lines.size(); i++) {
            graphics.drawString(font, lines.get(firstLine + i),
                    left + 14, textTop + i * 12, ToolkitGuiTheme.TEXT, false);
        }
        graphics.disableScissor();
        // The scrollbar is drawn only when content overflows, which also keeps the divisor
        // lines.size() - visibleLines in the offset calculation above zero.
        if (lines.size() > visibleLines) {
            int trackHeight = visibleLines * 12;
            // With 52 lines and 26 rows, the track is 312 and the thumb is 156. At the last
            // firstLine of 26, the offset is 156 * 26 / 26 = 156, which puts the thumb flush with
            // the track's bottom.
            int thumbHeight = Math.max(8, trackHeight * visibleLines / lines.size());
            int offset = (trackHeight - thumbHeight) * firstLine / (lines.size() - visibleLines);
            graphics.fill(left + panelWidth - 11, textTop,
                    left + panelWidth - 8, textTop + trackHeight, ToolkitGuiTheme.PANEL);
            graphics.fill(left + panelWidth - 11, textTop + offset,
                    left + panelWidth - 8, textTop + offset + thumbHeight, ToolkitGuiTheme.COPPER);
        }
    }

    private void scroll(int amount) {
        // firstLine stays between 0 and the last start that still fills the view. When every line
        // fits, the upper bound is 0.
        firstLine = Math.clamp(firstLine + amount, 0, Math.max(0, lines.size() - visibleLines));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events outside the text area go to the default handling.
        if (mouseX < left || mouseX >= left + panelWidth || mouseY < textTop || mouseY >= bottom) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Each wheel event moves three lines whatever its magnitude. A positive scrollY moves
        // toward the top.
        scroll(scrollY > 0 ? -3 : scrollY < 0 ? 3 : 0);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_UP -> scroll(-1);
            case GLFW.GLFW_KEY_DOWN -> scroll(1);
            case GLFW.GLFW_KEY_PAGE_UP -> scroll(-visibleLines);
            case GLFW.GLFW_KEY_PAGE_DOWN -> scroll(visibleLines);
            // Home and End set firstLine directly, using the same upper bound as scroll.
            case GLFW.GLFW_KEY_HOME -> firstLine = 0;
            case GLFW.GLFW_KEY_END -> firstLine = Math.max(0, lines.size() - visibleLines);
            default -> { return super.keyPressed(keyCode, scanCode, modifiers); }
        }
        return true;
    }

    @Override
    public void onClose() {
        Screen target = parent;
        // If the player is gone or has a different menu open, reopening the container screen would
        // show a menu that is no longer active, so the screen closes to no screen instead.
        if (parent instanceof AbstractContainerScreen<?> container
                && (minecraft.player == null || minecraft.player.containerMenu != container.getMenu())) {
            target = null;
        }
        minecraft.setScreen(target);
    }

    @Override
    public boolean isPauseScreen() {
        // The game pauses only when there is no parent or the parent would itself pause.
        return parent == null || parent.isPauseScreen();
    }
}
