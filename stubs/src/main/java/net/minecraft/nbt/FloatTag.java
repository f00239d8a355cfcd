// Stand-in for Minecraft (net.minecraft.nbt.FloatTag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A float value. */
public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public int sizeInBytes() {
        return 12;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
