// Stand-in for Minecraft (net.minecraft.client.gui.Font), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** A font in which every character is 6 px wide and lines are 9 px high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /**
     * Wraps the text into lines at most maxWidth wide: at each newline, else at the last space that
     * fits (the space is dropped), else before the character that overflows (at least one
     * character a line). Empty text gives no lines.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        String all = text.getString();
        List<FormattedCharSequence> lines = new ArrayList<>();
        if (all.isEmpty()) return lines;
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > perLine) {
                int limit = rest.offsetByCodePoints(0, perLine);
                int space = rest.lastIndexOf(' ', limit);
                if (space > 0) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, space), style));
                    rest = rest.substring(space + 1);
                } else {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, limit), style));
                    rest = rest.substring(limit);
                }
            }
            lines.add(FormattedCharSequence.forward(rest, style));
        }
        return lines;
    }
}
