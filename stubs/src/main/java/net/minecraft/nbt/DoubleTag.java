// Stand-in for Minecraft (net.minecraft.nbt.DoubleTag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A double value. */
public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public int sizeInBytes() {
        return 16;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
