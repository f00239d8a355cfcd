// Stand-in for Minecraft (net.minecraft.network.chat.ComponentSerialization), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.chat;

import io.netty.handler.codec.DecoderException;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

/**
 * Components as NBT: {text} or {translate, fallback, with: [args]}, plus {style: [format names]} and
 * {extra: [siblings]}. Arguments that are components, strings or numbers keep their kind.
 */
public final class ComponentSerialization {
    /**
     * Unlike Minecraft, which encodes components through its component codec using the buffer's
     * registries, this stub ignores registryAccess and writes its own NBT layout, so the bytes it
     * produces do not match the game's.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buffer, component) -> buffer.writeNbt(toTag(component)),
            buffer -> fromTag(FriendlyByteBuf.readNbt(buffer, NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA))));

    private ComponentSerialization() {
    }

    private static CompoundTag toTag(Component component) {
        CompoundTag tag = new CompoundTag();
        if (component.getContents() instanceof TranslatableContents t) {
            tag.putString("translate", t.getKey());
            if (t.getFallback() != null) {
                tag.putString("fallback", t.getFallback());
            }
            if (t.getArgs().length > 0) {
                ListTag with = new ListTag();
                for (Object arg : t.getArgs()) {
                    with.add(argToTag(arg));
                }
                tag.put("with", with);
            }
        } else if (component.getContents() instanceof PlainTextContents p) {
            tag.putString("text", p.text());
        } else {
            tag.putString("text", component.getContents().resolve());
        }
        // The game writes each style property as its own key of the component (color, bold, italic
        // and so on); this stub writes a single style list of format names instead.
        if (!component.getStyle().isEmpty()) {
            ListTag style = new ListTag();
            component.getStyle().getFormats().forEach(f -> style.add(StringTag.valueOf(f.getName())));
            tag.put("style", style);
        }
        if (!component.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            component.getSiblings().forEach(s -> extra.add(toTag(s)));
            tag.put("extra", extra);
        }
        return tag;
    }

    /** Args of mixed kinds are each wrapped in a compound so the list keeps one element type. */
    private static Tag argToTag(Object arg) {
        CompoundTag wrapped = new CompoundTag();
        if (arg instanceof Component c) {
            wrapped.put("component", toTag(c));
        } else if (arg instanceof Integer i) {
            wrapped.putInt("value", i);
        } else if (arg instanceof Long l) {
            wrapped.putLong("value", l);
        } else if (arg instanceof Float f) {
            wrapped.putFloat("value", f);
        } else if (arg instanceof Double d) {
            wrapped.put("value", DoubleTag.valueOf(d));
        } else {
            wrapped.putString("value", String.valueOf(arg));
        }
        return wrapped;
    }

    private static Object argFromTag(CompoundTag wrapped) {
        if (wrapped.contains("component", Tag.TAG_COMPOUND)) {
            return fromTag(wrapped.getCompound("component"));
        }
        Tag value = wrapped.get("value");
        if (value instanceof IntTag || value instanceof LongTag || value instanceof FloatTag || value instanceof DoubleTag) {
            return ((NumericTag) value).getAsNumber();
        }
        return value == null ? "" : value.getAsString();
    }

    private static Component fromTag(Tag raw) {
        // Minecraft also accepts a bare string tag as plain text, but this stub rejects anything
        // that is not a compound.
        if (!(raw instanceof CompoundTag tag)) {
            throw new DecoderException("Not a component: " + raw);
        }
        MutableComponent component;
        if (tag.contains("translate", Tag.TAG_STRING)) {
            ListTag with = tag.getList("with", Tag.TAG_COMPOUND);
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = argFromTag(with.getCompound(i));
            }
            String fallback = tag.contains("fallback", Tag.TAG_STRING) ? tag.getString("fallback") : null;
            component = MutableComponent.create(new TranslatableContents(tag.getString("translate"), fallback, args));
        } else {
            component = Component.literal(tag.getString("text"));
        }
        for (Tag name : tag.getList("style", Tag.TAG_STRING)) {
            ChatFormatting format = ChatFormatting.getByName(name.getAsString());
            if (format != null) {
                component.withStyle(format);
            }
        }
        for (Tag sibling : tag.getList("extra", Tag.TAG_COMPOUND)) {
            component.append(fromTag(sibling));
        }
        return component;
    }
}
