// Stand-in for Minecraft (net.minecraft.util.FormattedCharSequence), written for this project from the calls the mod makes; not the real code.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of styled text laid out for drawing; here its plain string and style. */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("", Style.EMPTY);

    String getString();

    Style getStyle();

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public Style getStyle() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
