// Stand-in for Minecraft (net.minecraft.network.VarInt), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length ints: seven bits a byte, low bits first, high bit set while more follow. */
public final class VarInt {
    private VarInt() {
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new RuntimeException("VarInt too big");
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
