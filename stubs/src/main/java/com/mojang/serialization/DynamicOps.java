// Stand-in for DataFixerUpper (com.mojang.serialization.DynamicOps), written for this project from the calls the mod makes; not the real code.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

/**
 * A serialized format. In the stand-ins every codec works on NBT, so a format only has to say how
 * its values map to and from tags (NbtOps: as they are).
 */
public interface DynamicOps<T> {
    Tag toTag(T value);

    T fromTag(Tag tag);
}
