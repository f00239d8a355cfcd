// Stand-in for Minecraft (net.minecraft.nbt.NbtOps), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/** The NBT format for codecs: tags are taken as they are. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag toTag(Tag value) {
        return value;
    }

    @Override
    public Tag fromTag(Tag tag) {
        return tag;
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
