// Stand-in for DataFixerUpper (com.mojang.serialization.Codec), written for this project from the calls the mod makes; not the real code.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Turns values into tags and back (see {@link DynamicOps} for how other formats map to tags). */
public interface Codec<A> {
    Codec<String> STRING = of(StringTag::valueOf, tag -> {
        if (tag instanceof StringTag s) {
            return s.getAsString();
        }
        throw new IllegalArgumentException("Not a string: " + tag);
    });
    Codec<Integer> INT = of(IntTag::valueOf, tag -> number(tag).getAsInt());
    Codec<Long> LONG = of(LongTag::valueOf, tag -> number(tag).getAsLong());
    Codec<Boolean> BOOL = of(ByteTag::valueOf, tag -> number(tag).getAsByte() != 0);

    DataResult<Tag> encodeTag(A value);

    DataResult<A> decodeTag(Tag tag);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        // Each format goes through a tag here, while DataFixerUpper codecs write straight into the
        // given DynamicOps.
        return encodeTag(input).map(ops::fromTag);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return input == null ? DataResult.error(() -> "No input") : decodeTag(ops.toTag(input));
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public DataResult<Tag> encodeTag(B value) {
                return self.encodeTag(from.apply(value));
            }

            @Override
            public DataResult<B> decodeTag(Tag tag) {
                return self.decodeTag(tag).map(to);
            }
        };
    }

    /** A codec from two plain functions; an exception thrown by either becomes an error result. */
    static <A> Codec<A> of(Function<? super A, ? extends Tag> encoder, Function<? super Tag, ? extends A> decoder) {
        // DataFixerUpper's Codec.of joins an Encoder and a Decoder; this one takes two plain tag
        // functions instead.
        return new Codec<>() {
            @Override
            public DataResult<Tag> encodeTag(A value) {
                try {
                    return DataResult.success(encoder.apply(value));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot encode " + value + ": " + e.getMessage());
                }
            }

            @Override
            public DataResult<A> decodeTag(Tag tag) {
                try {
                    return DataResult.success(decoder.apply(tag));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot decode " + tag + ": " + e.getMessage());
                }
            }
        };
    }

    /** A codec for values kept as a compound tag. */
    static <A> Codec<A> compound(Function<? super A, CompoundTag> encoder, Function<CompoundTag, ? extends A> decoder) {
        return of(encoder, tag -> {
            if (tag instanceof CompoundTag compound) {
                return decoder.apply(compound);
            }
            throw new IllegalArgumentException("Not a compound: " + tag);
        });
    }

    private static NumericTag number(Tag tag) {
        if (tag instanceof NumericTag n) {
            return n;
        }
        throw new IllegalArgumentException("Not a number: " + tag);
    }
}
