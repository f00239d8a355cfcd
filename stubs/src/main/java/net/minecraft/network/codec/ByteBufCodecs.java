// Stand-in for Minecraft (net.minecraft.network.codec.ByteBufCodecs), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

/** Stream codecs for plain values. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    /** A compound in the network NBT form; null is not allowed. */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            FriendlyByteBuf::writeNbt,
            buffer -> {
                if (FriendlyByteBuf.readNbt(buffer, NbtAccounter.create(FriendlyByteBuf.DEFAULT_NBT_QUOTA)) instanceof CompoundTag tag) {
                    return tag;
                }
                throw new DecoderException("Expected a compound tag");
            });

    private ByteBufCodecs() {
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, text) -> Utf8String.write(buffer, text, maxLength), buffer -> Utf8String.read(buffer, maxLength));
    }
}
