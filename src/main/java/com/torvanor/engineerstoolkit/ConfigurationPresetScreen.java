/*
 * Client screen for ConfigurationPresetMenu, showing one button per preset, a name box for the
 * preset being edited, and a scrollable preview of the stored profile summary. refresh runs from
 * init and on every frame, and rebuilds labels and preview whenever the menu hands back a
 * different gadget stack object. Saving and switching send a PresetEditPayload with the slot being
 * edited, the target slot and the typed name. After a switch request, all controls stay locked
 * until a new stack object arrives. Below 460 pixels wide the layout becomes compact and drops the
 * preview.
 */
package com.torvanor.engineerstoolkit;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.ConfigurationPresets;
import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.guide.ToolkitGuideClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Name and preview editor for the Configuration Gadget's presets. */
public class ConfigurationPresetScreen extends AbstractContainerScreen<ConfigurationPresetMenu> {
    private static final String TEXT = "screen.engineerstoolkit.presets.";
    private final Button[] slots = new Button[ConfigurationPresets.COUNT];
    private EditBox name;
    private Button save;
    private Button lastReport;
    /**
     * Compared by reference, so any newly synced stack object, even one with equal contents,
     * counts as a change.
     */
    private ItemStack observedStack = ItemStack.EMPTY;
    /**
     * -1 means no preset is loaded, which forces refresh to reload the name and labels.
     */
    private int editingSlot = -1;
    /**
     * Set when a switch request is sent and cleared only once the menu's stack object changes.
     */
    private boolean switching;
    private boolean valid;
    private boolean compact;
    private int navWidth;
    private int listTop;
    private int rowStep;
    private int bottom;
    /**
     * Index of the first preview line drawn; reset by refresh and clamped while rendering.
     */
    private int firstLine;
    private final List<FormattedCharSequence> preview = new ArrayList<>();

    public ConfigurationPresetScreen(ConfigurationPresetMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // Keeps the typed name across a rebuild (such as a resize), since the new box would
        // otherwise be filled from the stack.
        String draft = name == null ? null : name.getValue();
        // The panel is capped at 660 by 420 and keeps a 10 pixel margin, e.g. a window 400 wide
        // gives a 380 wide panel.
        imageWidth = Math.min(660, width - 20);
        imageHeight = Math.min(420, height - 20);
        super.init();
        // Compact layouts give the slot list the full width minus 24 pixels.
        compact = imageWidth < 460;
        navWidth = compact ? imageWidth - 24 : 168;
        bottom = topPos + imageHeight - 34;
        // Screens under 290 tall move the list up and use 18 pixel rows; buttons are rowStep minus
        // 4 high, so 14 or 20 pixels.
        listTop = topPos + (imageHeight < 290 ? 43 : 70);
        rowStep = imageHeight < 290 ? 18 : 24;
        for (int slot = 0; slot < slots.length; slot++) {
            int target = slot;
            // Clicking a slot saves the current name to the edited slot and asks the server to
            // switch to this one.
            slots[slot] = addRenderableWidget(Button.builder(Component.empty(),
                    button -> submit(target)).bounds(leftPos + 12, listTop + slot * rowStep,
                    navWidth, rowStep - 4).build());
        }
        name = addRenderableWidget(new EditBox(font, leftPos + 14, bottom - 30, imageWidth - 102, 20,
                Component.translatable(TEXT + "name")));
        name.setMaxLength(ConfigurationPresets.MAX_NAME_LENGTH);
        // Save uses the edited slot as target, so it renames without switching.
        save = addRenderableWidget(Button.builder(Component.translatable(TEXT + "save"),
                button -> submit(editingSlot))
                .bounds(leftPos + imageWidth - 78, bottom - 30, 64, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(leftPos + imageWidth - 90, bottom + 7, 78, 20).build());
        addRenderableWidget(Button.builder(Component.translatable(TEXT + "guide"),
                button -> ToolkitGuideClient.open(this, "presets"))
                .bounds(leftPos + 12, bottom + 7, 78, 20).build());
        lastReport = addRenderableWidget(Button.builder(Component.translatable(TEXT + "last_report"),
                button -> minecraft.setScreen(new GadgetReportScreen(this, GadgetFeedbackOverlay.lastReport())))
                .bounds(leftPos + imageWidth / 2 - 39, bottom + 7, 78, 20).build());
        lastReport.setTooltip(Tooltip.create(Component.translatable(TEXT + "last_report_help")));
        // Cleared so refresh fills the freshly built widgets. The shown stack is kept, so a
        // pending slot switch stays locked until a new synced stack arrives.
        editingSlot = -1;
        refresh();
        if (draft != null) {
            name.setValue(draft);
        }
    }

    private void refresh() {
        boolean reportAvailable = GadgetFeedbackOverlay.hasLastReport();
        if (lastReport.active != reportAvailable) {
            lastReport.active = reportAvailable;
            lastReport.setTooltip(Tooltip.create(Component.translatable(TEXT
                    + (reportAvailable ? "last_report_help" : "last_report_none"))));
        }
        ItemStack stack = menu.gadget();
        // Skipping reloads for an unchanged stack keeps typed text from being overwritten every
        // frame; the report button is still checked each frame above.
        if (stack == observedStack && editingSlot >= 0) {
            return;
        }
        // A pending switch stays locked until the stack reference changes.
        switching &= stack == observedStack;
        observedStack = stack;
        valid = stack.is(EngineersToolkit.CONFIGURATION_GADGET.get());
        try {
            if (valid) {
                int selected = ConfigurationPresets.selected(stack);
                name.setHint(Component.translatable(TEXT + "default_name", selected + 1));
                // The name box is refilled only when the selected slot differs from the one being
                // edited, such as after init or a server-side switch.
                if (editingSlot != selected) {
                    editingSlot = selected;
                    name.setValue(ConfigurationPresets.customName(stack, selected));
                }
                preview.clear();
                firstLine = 0;
                if (!compact) {
                    List<String> summary = ConfigurationProfile.isStored(stack)
                            ? ConfigurationProfile.read(stack).summary()
                            : List.of(Component.translatable(TEXT + "empty_help").getString());
                    for (String line : summary) {
                        // Each summary line is wrapped to the preview width, so one long line can
                        // become several preview rows.
                        preview.addAll(font.split(Component.literal(line), imageWidth - navWidth - 58));
                    }
                }
                for (int slot = 0; slot < slots.length; slot++) {
                    Component label = ConfigurationPresets.name(stack, slot);
                    Component status = Component.translatable(TEXT
                            + (ConfigurationPresets.isStored(stack, slot) ? "stored" : "empty"));
                    // Label example: selected slot 0 named Base becomes "> 1. Base | " plus the
                    // status text; if it does not fit, it is cut to the available width minus 12
                    // pixels (at least 10) and followed by "...".
                    String full = (slot == selected ? "> " : "") + (slot + 1) + ". " + label.getString();
                    String suffix = " | " + status.getString();
                    int available = navWidth - 12 - font.width(suffix);
                    String visible = (font.width(full) <= available
                            ? full : font.plainSubstrByWidth(full, Math.max(10, available - 12)) + "...") + suffix;
                    slots[slot].setMessage(Component.literal(visible));
                    slots[slot].setTooltip(Tooltip.create(label.copy().append("\n").append(status)));
                }
            }
        } catch (ConfigurationException invalid) {
            // An unreadable preset disables every control, and renderBg then shows the invalid
            // message in place of the name label.
            valid = false;
        }
        for (Button slot : slots) {
            slot.active = valid && !switching;
        }
        name.setEditable(valid && !switching);
        save.active = valid && !switching;
    }

    private void submit(int target) {
        // Nothing is sent while the stack is invalid, a switch is pending, or no slot is loaded.
        if (!valid || switching || editingSlot < 0) {
            return;
        }
        PacketDistributor.sendToServer(new PresetEditPayload(
                menu.containerId, editingSlot, target, name.getValue()));
        // A switch locks the controls at once rather than waiting for the next refresh.
        if (target != editingSlot) {
            switching = true;
            for (Button slot : slots) {
                slot.active = false;
            }
            name.setEditable(false);
            save.active = false;
        }
    }

    @Override
    public void onClose() {
        // Closing saves the current name to the edited slot, unless submit's guards block it.
        submit(editingSlot);
        super.onClose();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // While the name box has focus, Enter and keypad Enter submit and Tab keeps the screen's
        // default handling. All other keys except Escape go only to the box, so typed characters
        // never reach the screen's own bindings.
        if (name.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            // Enter saves without switching slots.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                submit(editingSlot);
            } else if (key == GLFW.GLFW_KEY_TAB) {
                return super.keyPressed(key, scanCode, modifiers);
            } else {
                name.keyPressed(key, scanCode, modifiers);
            }
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Refreshing before widgets draw keeps labels and enabled states in step with the synced
        // stack.
        refresh();
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ToolkitGuiTheme.frame(graphics, font, title, leftPos, topPos, imageWidth, imageHeight);
        // The saved heading only fits in the tall layout, where the list starts 70 pixels down.
        if (imageHeight >= 290) {
            graphics.drawString(font, Component.translatable(TEXT + "saved"), leftPos + 14, topPos + 46,
                    ToolkitGuiTheme.COPPER, false);
        }
        Component label = Component.translatable(valid ? TEXT + "name"
                : "message.engineerstoolkit.configuration_gadget.invalid");
        graphics.drawString(font, label, leftPos + 14, bottom - 43, ToolkitGuiTheme.MUTED, false);

        if (!compact && valid && editingSlot >= 0) {
            int x = leftPos + navWidth + 30;
            int y = topPos + 66;
            int end = bottom - 52;
            graphics.fill(x - 9, topPos + 42, x - 8, end, ToolkitGuiTheme.PANEL);
            Component heading = ConfigurationPresets.name(menu.gadget(), editingSlot);
            graphics.drawString(font, font.plainSubstrByWidth(heading.getString(),
                    imageWidth - navWidth - 48), x, topPos + 44, ToolkitGuiTheme.COPPER, false);
            graphics.enableScissor(x, y, leftPos + imageWidth - 12, end);
            // Each preview row is 12 pixels, with at least one row shown.
            int visible = Math.max(1, (end - y) / 12);
            // The clamp keeps scrolling in range after the preview shrinks or after mouseScrolled
            // overshoots.
            firstLine = Math.clamp(firstLine, 0, Math.max(0, preview.size() - visible));
            for (int i = 0; i < visible && firstLine + i < preview.size(); i++) {
                graphics.drawString(font, preview.get(firstLine + i), x, y + i * 12, ToolkitGuiTheme.TEXT, false);
            }
            graphics.disableScissor();
            if (preview.size() > visible) {
                int height = visible * 12;
                // Example: 10 visible rows (120 pixels) of 30 lines gives a 40 pixel thumb, and
                // firstLine 10 places it at (120 - 40) * 10 / 20 = 40.
                int thumb = Math.max(8, height * visible / preview.size());
                int offset = (height - thumb) * firstLine / (preview.size() - visible);
                graphics.fill(leftPos + imageWidth - 11, y, leftPos + imageWidth - 8, y + height,
                        ToolkitGuiTheme.PANEL);
                graphics.fill(leftPos + imageWidth - 11, y + offset,
                        leftPos + imageWidth - 8, y + offset + thumb, ToolkitGuiTheme.COPPER);
            }
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // The scroll area matches the preview region drawn in renderBg; each wheel step moves
        // three lines, clamped at the next render.
        if (!compact && x >= leftPos + navWidth + 30 && x < leftPos + imageWidth
                && y >= topPos + 66 && y < bottom - 52) {
            firstLine += vertical > 0 ? -3 : vertical < 0 ? 3 : 0;
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }
}
