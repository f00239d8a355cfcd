// Stand-in for Minecraft (net.minecraft.network.chat.Style), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** The colour and the styles (bold, italic, ...) of a piece of text. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** A colour replaces the colour, a style is added, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return new Style(format, formats);
        }
        EnumSet<ChatFormatting> more = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        more.add(format);
        return new Style(color, more);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }

    /** The colour, or null. */
    public ChatFormatting getColor() {
        return color;
    }

    /** The colour and then the styles. */
    public Set<ChatFormatting> getFormats() {
        EnumSet<ChatFormatting> all = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        if (color != null) {
            all.add(color);
        }
        return all;
    }

    public boolean isEmpty() {
        return this == EMPTY || color == null && formats.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && color == s.color && formats.equals(s.formats);
    }

    @Override
    public int hashCode() {
        return 31 * (color == null ? 0 : color.hashCode()) + formats.hashCode();
    }

    @Override
    public String toString() {
        return "Style" + getFormats();
    }
}
