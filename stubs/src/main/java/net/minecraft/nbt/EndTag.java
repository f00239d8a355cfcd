// Stand-in for Minecraft (net.minecraft.nbt.EndTag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The end marker of a compound in the binary format. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) {
    }

    @Override
    public int sizeInBytes() {
        return 8;
    }

    @Override
    public String toString() {
        return "END";
    }
}
