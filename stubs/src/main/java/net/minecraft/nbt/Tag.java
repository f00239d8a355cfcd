// Stand-in for Minecraft (net.minecraft.nbt.Tag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value. Its type ids are those of the binary format. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in CompoundTag.contains(key, type). */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** Writes the payload (no type id, no name) in the binary format. */
    void write(DataOutput out) throws IOException;

    /** An estimate of the memory this tag takes, used for size limits. */
    int sizeInBytes();

    /** The string value for a StringTag, the SNBT text for every other tag. */
    default String getAsString() {
        return toString();
    }
}
