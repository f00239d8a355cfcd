// Stand-in for Minecraft (net.minecraft.network.chat.Component), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * A piece of text: contents, a style and appended siblings. Every component is a MutableComponent.
 * To fit the mod's calls, the changing methods (append, withStyle) can be called on any Component.
 */
public interface Component extends FormattedText {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent setStyle(Style style);

    MutableComponent append(String text);

    MutableComponent append(Component sibling);

    MutableComponent withStyle(UnaryOperator<Style> change);

    MutableComponent withStyle(Style style);

    MutableComponent withStyle(ChatFormatting... formats);

    MutableComponent withStyle(ChatFormatting format);

    /** The contents' text followed by the siblings' strings. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    /** Same contents and style, with copies of the siblings. */
    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) {
            copy.append(sibling.copy());
        }
        return copy;
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
