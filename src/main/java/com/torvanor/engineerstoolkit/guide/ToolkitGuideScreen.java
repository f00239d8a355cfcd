/*
 * Shows guide entries from GuideContent as a searchable, scrollable list of entries beside the
 * wrapped text of the selected entry. init lays out the panel from the window size and creates the
 * search box and a fixed pool of list buttons, which refreshEntries relabels whenever the filtered
 * list or its scroll offset changes. Picking an entry goes through select, which updates group,
 * selected and filtered, then rebuilds the wrapped article with updateArticle and the button
 * labels. In the compact layout only one of the list and the article is drawn at a time, chosen by
 * showIndex. Wheel, keys and scrollbar drags move firstEntry and firstLine, which rendering reads.
 */
package com.torvanor.engineerstoolkit.guide;

import com.torvanor.engineerstoolkit.ToolkitGuiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class ToolkitGuideScreen extends Screen {
    private static final int PANEL = ToolkitGuiTheme.PANEL;
    private static final int COPPER = ToolkitGuiTheme.COPPER;
    private static final int TEXT = ToolkitGuiTheme.TEXT;
    private static final int MUTED = ToolkitGuiTheme.MUTED;
    /**
     * ROW is the pixel pitch of a list slot (buttons are 20 tall, leaving a 4 px gap); LINE is the
     * pixel pitch of one article line.
     */
    private static final int ROW = 24;
    private static final int LINE = 12;

    private final Screen parent;
    /**
     * An empty group means the top level: Back only steps up to a parent while this is non-empty.
     */
    private String group = "";
    private GuideContent.Entry selected;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    private List<GuideContent.Entry> filtered = GuideContent.ENTRIES;
    /**
     * Pool of list buttons sized once per layout; slot i shows filtered entry firstEntry + i.
     */
    private final List<Button> entries = new ArrayList<>();
    private EditBox search;
    private Button back;
    private Button index;

    private int left, top, panelWidth, panelHeight, navWidth, listTop, bottom;
    private int textLeft, textTop, textWidth, firstEntry, firstLine, visibleLines;
    private boolean compact, showIndex;
    // 0 = not dragging, 1 = entry list rail, 2 = article rail
    private int draggingRail;
    /**
     * Distance from the top of the scrollbar thumb to the point where it was grabbed, so a drag
     * keeps that point under the pointer.
     */
    private double railGrab;
    /**
     * Kept in a field so a re-run of init restores the typed search.
     */
    private String query = "";

    /**
     * A group id opens that group with its first child selected; any other id opens its parent
     * group with that entry selected.
     */
    public ToolkitGuideScreen(Screen parent, String entry) {
        super(Component.translatable("screen.engineerstoolkit.guide.title"));
        this.parent = parent;
        selected = GuideContent.find(entry);
        if (selected.group()) {
            group = selected.id();
            selected = GuideContent.browse(group, "").getFirst();
        } else {
            group = selected.parent();
        }
    }

    @Override
    protected void init() {
        // Example: a 500x300 window gives a 480x280 panel at (10, 10), bottom 256, not compact,
        // navWidth 168, textLeft 208, textWidth 265, textTop 76 and visibleLines (256 - 76 - 8) /
        // 12 = 14.
        panelWidth = Math.min(660, width - 20);
        panelHeight = Math.min(420, height - 20);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        bottom = top + panelHeight - 34;
        compact = panelWidth < 460;
        navWidth = compact ? panelWidth - 24 : 168;
        listTop = top + 70;
        textLeft = compact ? left + 14 : left + navWidth + 30;
        textTop = top + 66;
        textWidth = left + panelWidth - 17 - textLeft;
        visibleLines = Math.max(1, (bottom - textTop - 8) / LINE);

        // Emptied so buttons from an earlier layout do not stay in the pool next to the new ones.
        entries.clear();
        search = addRenderableWidget(new EditBox(font, left + 14, top + 42, navWidth - 4, 20,
                Component.translatable("screen.engineerstoolkit.guide.search")));
        search.setMaxLength(80);
        search.setHint(Component.translatable("screen.engineerstoolkit.guide.search"));
        // The value is restored before the responder is attached, so restoring it does not reset
        // firstEntry.
        search.setValue(query);
        // Each edit filters the current group by the new text and scrolls the list back to the
        // top.
        search.setResponder(value -> {
            query = value;
            filtered = GuideContent.browse(group, value);
            firstEntry = 0;
            refreshEntries();
        });
        filtered = GuideContent.browse(group, query);

        // With the example layout, listTop 80 gives (256 - 80 - 4) / 24 = 7 slots.
        int count = Math.max(1, (bottom - listTop - 4) / ROW);
        for (int slot = 0; slot < count; slot++) {
            // The slot number is copied into an effectively final variable for the lambda; with
            // firstEntry 5, slot 2 picks filtered entry 7, and a slot past the end does nothing.
            int row = slot;
            entries.add(addRenderableWidget(Button.builder(Component.empty(), button -> {
                int index = firstEntry + row;
                if (index < filtered.size()) {
                    select(filtered.get(index));
                }
            }).bounds(left + 12, listTop + slot * ROW, navWidth, 20).build()));
        }

        // Back climbs one group level, clears the search, shows the list and selects the first
        // entry of the new level.
        back = addRenderableWidget(Button.builder(Component.translatable("screen.engineerstoolkit.guide.back"), button -> {
            if (!group.isEmpty()) {
                group = GuideContent.find(group).parent();
            }
            query = "";
            search.setValue("");
            filtered = GuideContent.browse(group, "");
            firstLine = 0;
            firstEntry = 0;
            showIndex = true;
            if (!filtered.isEmpty()) {
                selected = filtered.getFirst();
            }
            updateArticle();
            refreshEntries();
        }).bounds(left + 12, bottom + 7, 78, 20).build());
        // Index returns to the top level and focuses the search box; the selected entry and
        // article are left unchanged.
        index = addRenderableWidget(Button.builder(Component.translatable("screen.engineerstoolkit.guide.index"), button -> {
            group = "";
            showIndex = true;
            search.setValue("");
            filtered = GuideContent.browse(group, "");
            firstEntry = 0;
            refreshEntries();
            setFocused(search);
            search.setFocused(true);
        }).bounds(left + panelWidth / 2 - 39, bottom + 7, 78, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.engineerstoolkit.guide.close"), button -> onClose())
                .bounds(left + panelWidth - 90, bottom + 7, 78, 20).build());

        updateArticle();
        refreshEntries();
    }

    private void select(GuideContent.Entry entry) {
        // Captured before entry is replaced below, so showIndex stays true when a group was
        // entered and the compact layout keeps showing the list.
        boolean enteringGroup = entry.group();
        // A leaf picked from search results moves group to that leaf's parent, so Back climbs from
        // where it lives.
        if (!entry.group() && !query.isBlank()) {
            group = entry.parent();
        }
        if (entry.group()) {
            group = entry.id();
            query = "";
            search.setValue("");
            filtered = GuideContent.browse(group, "");
            firstEntry = 0;
            entry = filtered.getFirst();
        }
        selected = entry;
        firstLine = 0;
        showIndex = enteringGroup;
        search.setFocused(false);
        setFocused(null);
        updateArticle();
        refreshEntries();
    }

    private void updateArticle() {
        lines.clear();
        if (selected.group()) {
            // Group articles start with the group's summary; every wrap uses at least 40 px so a
            // tiny panel still splits text.
            lines.addAll(font.split(selected.summary(), Math.max(40, textWidth - 6)));
        }
        // Paragraphs are numbered from 1, with an empty line between consecutive ones.
        for (int paragraph = 1; paragraph <= selected.paragraphs(); paragraph++) {
            if (paragraph > 1) {
                lines.add(FormattedCharSequence.EMPTY);
            }
            lines.addAll(font.split(selected.paragraph(paragraph), Math.max(40, textWidth - 6)));
        }
        // "<mod>_builder" entries also list the machines of that mod
        if (selected.id().endsWith("_builder")) {
            // Removes the 8-character "_builder" suffix, so an id "abc_builder" lists the machines
            // of "abc".
            String mod = selected.id().substring(0, selected.id().length() - 8);
            lines.add(FormattedCharSequence.EMPTY);
            List<Component> names = GuideContent.machines(mod);
            lines.addAll(font.split(Component.translatable("guide.engineerstoolkit.machine_list"), Math.max(40, textWidth - 6)));
            if (names.isEmpty()) {
                lines.addAll(font.split(Component.translatable("guide.engineerstoolkit.no_machines"), Math.max(40, textWidth - 6)));
            }
            for (Component name : names) {
                lines.addAll(font.split(Component.literal("\u2022 ").append(name), Math.max(40, textWidth - 6)));
            }
        }
        // Keeps the article scrolled no further than its last full page, so a shorter article does
        // not open on blank space.
        firstLine = Math.clamp(firstLine, 0, Math.max(0, lines.size() - visibleLines));
    }

    private void refreshEntries() {
        // Limits scrolling so the last page stays full: 10 entries in 7 slots allow firstEntry 0
        // to 3.
        firstEntry = Math.clamp(firstEntry, 0, Math.max(0, filtered.size() - entries.size()));
        search.visible = !compact || showIndex;
        for (int row = 0; row < entries.size(); row++) {
            Button button = entries.get(row);
            int index = firstEntry + row;
            button.visible = (!compact || showIndex) && index < filtered.size();
            if (index < filtered.size()) {
                GuideContent.Entry entry = filtered.get(index);
                // The "> " marker appears only on the selected leaf entry, never on a group.
                String label = (entry.id().equals(selected.id()) && !entry.group() ? "> " : "") + entry.title().getString();
                // Labels wider than the button are cut 24 px short of its width to leave room for
                // the "...".
                if (font.width(label) > navWidth - 12) {
                    label = font.plainSubstrByWidth(label, navWidth - 24) + "...";
                }
                button.setMessage(Component.literal(label));
                button.setTooltip(Tooltip.create(entry.title().copy().append("\n").append(entry.summary())));
            }
        }
        // Back is disabled only at the top level while the list is shown and the search is blank,
        // where it would change nothing.
        back.active = !group.isEmpty() || !showIndex || !query.isBlank();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        ToolkitGuiTheme.frame(graphics, font, title, left, top, panelWidth, panelHeight);
        if (!compact) {
            graphics.fill(left + navWidth + 21, top + 42, left + navWidth + 22, bottom - 8, PANEL);
        }
        if (compact && showIndex) {
            if (filtered.isEmpty()) {
                graphics.drawString(font, Component.translatable("screen.engineerstoolkit.guide.no_results"), left + 14, listTop + 6, MUTED, false);
            }
        } else {
            graphics.drawString(font, selected.title(), textLeft, top + 44, COPPER, false);
            // The scissor clips wrapped text to the article area.
            graphics.enableScissor(textLeft, textTop, left + panelWidth - 10, bottom - 7);
            for (int row = 0; row < visibleLines && firstLine + row < lines.size(); row++) {
                graphics.drawString(font, lines.get(firstLine + row), textLeft, textTop + row * LINE, TEXT, false);
            }
            graphics.disableScissor();
            scrollbar(graphics, left + panelWidth - 11, textTop, visibleLines * LINE, firstLine, lines.size(), visibleLines);
        }
        if (!compact && filtered.isEmpty()) {
            graphics.drawString(font, Component.translatable("screen.engineerstoolkit.guide.no_results"), left + 14, listTop + 6, MUTED, false);
        }
        if (!compact || showIndex) scrollbar(graphics, left + navWidth + 14, listTop, entries.size() * ROW, firstEntry, filtered.size(), entries.size());
    }

    /**
     * Draws nothing when everything fits, which also keeps the division below from hitting zero.
     * Example: height 84, visible 7, total 20 gives a thumb of 29 px, and offset 13 (the maximum)
     * puts it at (84 - 29) * 13 / 13 = 55, the bottom.
     */
    private static void scrollbar(GuiGraphics graphics, int x, int y, int height, int offset, int total, int visible) {
        if (total <= visible) return;
        int thumb = Math.max(8, height * visible / total);
        int position = (height - thumb) * offset / (total - visible);
        graphics.fill(x, y, x + 3, y + height, PANEL);
        graphics.fill(x, y + position, x + 3, y + position + thumb, COPPER);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (button == 0) {
            // Rail 1 is the list scrollbar, rail 2 the article scrollbar; a rail hidden by the
            // compact layout is skipped.
            for (int rail = 1; rail <= 2; rail++) {
                boolean index = rail == 1;
                if (index ? (compact && !showIndex) : (compact && showIndex)) continue;
                int rx = index ? left + navWidth + 14 : left + panelWidth - 11;
                int ry = index ? listTop : textTop;
                int visible = index ? entries.size() : visibleLines;
                int total = index ? filtered.size() : lines.size();
                int h = visible * (index ? ROW : LINE);
                // The hit zone runs from 3 px left of the 3 px rail to 6 px right of its left
                // edge, over the rail's full height.
                if (total <= visible || x < rx - 3 || x > rx + 6 || y < ry || y > ry + h) continue;
                int thumb = Math.max(8, h * visible / total);
                int offset = index ? firstEntry : firstLine;
                double ty = ry + (double) ((h - thumb) * offset) / (total - visible);
                // Grabbing the thumb keeps its offset; clicking elsewhere on the rail centres the
                // thumb on the pointer, so it jumps there.
                railGrab = y >= ty && y <= ty + thumb ? y - ty : thumb / 2.0;
                draggingRail = rail;
                dragRail(y);
                return true;
            }
        }
        boolean handled = super.mouseClicked(x, y, button);
        // The click focuses the pressed button after its action, so the focus the Index button
        // gave the search box is handed back to it here.
        if (handled && getFocused() == index) {
            setFocused(search);
        }
        return handled;
    }

    /**
     * Inverts the scrollbar formula: the thumb top y - ry - railGrab is scaled from the track's
     * free space h - thumb to the offset range total - visible, rounded and clamped; the
     * Math.max(1, ...) guards keep the divisors non-zero.
     */
    private void dragRail(double y) {
        boolean index = draggingRail == 1;
        int visible = index ? entries.size() : visibleLines;
        int total = index ? filtered.size() : lines.size();
        int h = visible * (index ? ROW : LINE);
        int thumb = Math.max(8, h * visible / Math.max(1, total));
        int ry = index ? listTop : textTop;
        int offset = Math.clamp((int) Math.round((y - ry - railGrab) * (total - visible) / Math.max(1, h - thumb)), 0, Math.max(0, total - visible));
        if (index) {
            firstEntry = offset;
            refreshEntries();
        } else {
            firstLine = offset;
        }
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (button == 0 && draggingRail != 0) {
            dragRail(y);
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Any button release ends a rail drag.
        draggingRail = 0;
        return super.mouseReleased(x, y, button);
    }

    private boolean overIndex(double x) {
        // In the wide layout the list side ends at the divider drawn at navWidth + 22.
        return compact ? showIndex : x < left + navWidth + 22;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (x >= left && x <= left + panelWidth && y >= top + 34 && y < bottom) {
            // Each wheel notch moves three rows or lines; the list offset is clamped inside
            // refreshEntries.
            int step = vertical > 0 ? -3 : vertical < 0 ? 3 : 0;
            if (overIndex(x)) {
                firstEntry += step;
                refreshEntries();
            } else {
                firstLine = Math.clamp(firstLine + step, 0, Math.max(0, lines.size() - visibleLines));
            }
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While typing in the search box or viewing the compact list, keys go to the widgets
        // instead of scrolling the article.
        if (search.isFocused() || (compact && showIndex)) {
            return super.keyPressed(key, scan, modifiers);
        }
        int next = switch (key) {
            case GLFW.GLFW_KEY_UP -> firstLine - 1;
            case GLFW.GLFW_KEY_DOWN -> firstLine + 1;
            case GLFW.GLFW_KEY_PAGE_UP -> firstLine - visibleLines;
            case GLFW.GLFW_KEY_PAGE_DOWN -> firstLine + visibleLines;
            case GLFW.GLFW_KEY_HOME -> 0;
            case GLFW.GLFW_KEY_END -> lines.size();
            default -> -1;
        };
        if (next != -1 || key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_PAGE_UP) {
            firstLine = Math.clamp(next, 0, Math.max(0, lines.size() - visibleLines));
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void onClose() {
        // Returns to the parent, except a container screen whose menu is no longer the player's
        // open menu, in which case every screen is closed.
        Screen target = parent;
        if (parent instanceof AbstractContainerScreen<?> container
                && (minecraft.player == null || minecraft.player.containerMenu != container.getMenu())) {
            target = null;
        }
        minecraft.setScreen(target);
    }

    @Override
    public boolean isPauseScreen() {
        // The game pauses when the guide was opened without a parent or from a screen that pauses.
        return parent == null || parent.isPauseScreen();
    }
}
