/*
 * Lets the player move the builder origin by typing coordinates. Three edit boxes start from
 * BuilderClient.origin, and each edit, +/- nudge or Done press runs apply. apply commits a new
 * origin only when it parses and lies within BuilderPlacement.MAX_DISTANCE of the player. The
 * screen can also cycle BuilderClient.rotation or return to following the player's aim. Every
 * close sends BuilderClient.send(0). The game is not paused while it is open.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.torvanor.engineerstoolkit.ToolkitGuiTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Screen for adjusting the builder origin by entering coordinates. */
public final class BuilderMoveScreen extends Screen {
    private final EditBox[] coordinates = new EditBox[3];
    private int left;
    private int top;
    /**
     * Tracks whether the last parse or range check succeeded; while false, the range warning is
     * drawn.
     */
    private boolean valid = true;

    public BuilderMoveScreen() { super(Component.translatable("builder.engineerstoolkit.adjust")); }

    @Override
    protected void init() {
        // Centres the 290 by 220 panel in the current window.
        left = (this.width - 290) / 2;
        top = (this.height - 220) / 2;
        int[] values = {BuilderClient.origin.getX(), BuilderClient.origin.getY(), BuilderClient.origin.getZ()};
        for (int axis = 0; axis < 3; axis++) {
            // An effectively final copy of the loop index, captured by the nudge button lambdas.
            int current = axis;
            String name = new String[]{"X", "Y", "Z"}[axis];
            coordinates[axis] = new EditBox(this.font, left + 42, top + 46 + axis * 28, 128, 20,
                    Component.literal(name));
            // Eleven characters fit every int, including -2147483648.
            coordinates[axis].setMaxLength(11);
            coordinates[axis].setValue(Integer.toString(values[axis]));
            // Every text change runs apply, so the ghost origin follows the typed coordinates
            // live.
            coordinates[axis].setResponder(text -> apply());
            this.addRenderableWidget(coordinates[axis]);
            this.addRenderableWidget(Button.builder(Component.literal("-"), b -> nudge(current, -1))
                    .bounds(left + 180, top + 46 + axis * 28, 38, 20).build());
            this.addRenderableWidget(Button.builder(Component.literal("+"), b -> nudge(current, 1))
                    .bounds(left + 224, top + 46 + axis * 28, 38, 20).build());
        }
        this.addRenderableWidget(Button.builder(Component.translatable("builder.engineerstoolkit.rotate"),
                b -> BuilderClient.rotation = (BuilderClient.rotation + 1) % 4).bounds(left + 12, top + 139, 126, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("builder.engineerstoolkit.follow_aim"),
                b -> {
                    BuilderClient.anchored = false;
                    onClose();
                }).bounds(left + 148, top + 139, 130, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> {
            // Done closes only when apply accepts the current values; otherwise the warning stays
            // visible.
            if (apply()) onClose();
        }).bounds(left + 148, top + 188, 130, 20).build());
    }

    /**
     * setValue on the edit box fires its responder, which runs apply and recomputes valid.
     * Non-numeric text, or an overflow such as adding 1 to 2147483647 via addExact, skips that and
     * just marks the input invalid.
     */
    private void nudge(int axis, int delta) {
        try {
            coordinates[axis].setValue(Integer.toString(Math.addExact(Integer.parseInt(coordinates[axis].getValue()), delta)));
        } catch (RuntimeException ex) {
            valid = false;
        }
    }

    private boolean apply() {
        // Returns false until all three boxes exist.
        if (coordinates[0] == null || coordinates[1] == null || coordinates[2] == null) return false;
        try {
            BlockPos candidate = new BlockPos(Integer.parseInt(coordinates[0].getValue()),
                    Integer.parseInt(coordinates[1].getValue()), Integer.parseInt(coordinates[2].getValue()));
            // Compares squared distances from the candidate block's centre to the player, avoiding
            // a square root. A missing player always makes the candidate invalid.
            valid = minecraft.player != null
                    && candidate.distToCenterSqr(minecraft.player.position()) <= BuilderPlacement.MAX_DISTANCE * BuilderPlacement.MAX_DISTANCE;
            if (valid) BuilderClient.origin = candidate;
        } catch (RuntimeException ex) {
            valid = false;
        }
        return valid;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.renderBackground(graphics, mouseX, mouseY, delta);
        // The frame is drawn as part of the background so the widgets render on top of it.
        BuilderScreen.frame(graphics, this.font, this.title, left, top, 290, 220);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);
        for (int i = 0; i < 3; i++) {
            // Axis labels sit 6 pixels below each box's top edge, matching the 28-pixel row
            // spacing used in init.
            graphics.drawString(this.font, new String[]{"X", "Y", "Z"}[i], left + 20, top + 52 + i * 28, ToolkitGuiTheme.COPPER, false);
        }
        graphics.drawString(this.font, BuilderClient.frontLabel(), left + 12, top + 170, ToolkitGuiTheme.MUTED, false);
        if (!valid) graphics.drawString(this.font, Component.translatable("builder.engineerstoolkit.move_limit", BuilderPlacement.MAX_DISTANCE), left + 12, top + 204, 0xFFFF7777, false);
    }

    @Override
    public void onClose() {
        // Runs for every way the screen closes, including Done and the follow-aim button.
        BuilderClient.send(0);
        super.onClose();
    }

    @Override public boolean isPauseScreen() { return false; }
}
