// Stand-in for Minecraft (net.minecraft.nbt.CollectionTag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import java.util.AbstractList;

/** Common base of ListTag and the array tags: a list of tags of one element type. */
public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
}
