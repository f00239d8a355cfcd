// Stand-in for Minecraft (net.minecraft.nbt.IntTag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A int value. */
public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public int sizeInBytes() {
        return 12;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
