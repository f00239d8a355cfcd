// Stand-in for Minecraft (net.minecraft.client.gui.components.EditBox), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: keeps its value (at most maxLength characters, accepted by the filter)
 * and a cursor, takes typed characters and editing keys while focused and editable, and tells the
 * responder each new value.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean editable = true;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setHint(Component hint) { this.hint = hint; }

    public Component getHint() { return hint; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public boolean isEditable() { return editable; }

    public String getValue() { return value; }

    /** Ignored unless the filter accepts the text; longer text is cut to maxLength. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange();
        }
    }

    public int getCursorPosition() { return cursorPos; }

    public void setCursorPosition(int position) { cursorPos = Math.clamp(position, 0, value.length()); }

    public void moveCursorToEnd() { cursorPos = value.length(); }

    /** Inserts at the cursor as much as fits in maxLength, if the filter accepts the result. */
    public void insertText(String text) {
        String fitted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        String next = value.substring(0, cursorPos) + fitted + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += fitted.length();
        onValueChange();
    }

    /** Deletes count characters after the cursor, or before it when count is negative. */
    public void deleteChars(int count) {
        int end = Math.clamp(cursorPos + count, 0, value.length());
        int from = Math.min(cursorPos, end);
        int to = Math.max(cursorPos, end);
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    public boolean canConsumeInput() { return visible && isFocused() && editable; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> setCursorPosition(0);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd();
            default -> { return false; }
        }
        return true;
    }

    /** Printable characters (not control characters or the section sign) are inserted. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (codePoint >= ' ' && codePoint != '\u007f' && codePoint != '\u00a7') insertText(Character.toString(codePoint));
        return true;
    }

    /** A click focuses the box (the screen does that) and puts the cursor at the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        setCursorPosition(font.plainSubstrByWidth(value, (int) mouseX - getX() - 4).length());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF707070, true);
        } else {
            graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
    }
}
