// Stand-in for Pipez (de.maxhenkel.pipez.Filter), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez;

import com.mojang.serialization.Codec;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * A pipe filter: what it matches (an id, or a tag id when tag is set), optional metadata, whether
 * the metadata must match exactly, and whether the filter is inverted. Saved by toNbt and read back
 * by its codec; two filters are equal when their saved forms are.
 */
public abstract class Filter<F extends Filter<F, T>, T> {
    protected UUID id = UUID.randomUUID();
    protected ResourceLocation target;
    protected boolean tag;
    protected CompoundTag metadata;
    protected boolean exactMetadata;
    protected boolean invert;

    /** A fresh filter of the same kind. */
    protected abstract F create();

    @SuppressWarnings("unchecked")
    private F self() {
        return (F) this;
    }

    public UUID getId() {
        return id;
    }

    public ResourceLocation getTarget() {
        return target;
    }

    public F setTarget(ResourceLocation target, boolean tag) {
        this.target = target;
        this.tag = tag;
        return self();
    }

    public boolean isTag() {
        return tag;
    }

    public CompoundTag getMetadata() {
        return metadata;
    }

    public F setMetadata(CompoundTag metadata, boolean exact) {
        this.metadata = metadata == null ? null : metadata.copy();
        this.exactMetadata = exact;
        return self();
    }

    public boolean isExactMetadata() {
        return exactMetadata;
    }

    public boolean isInvert() {
        return invert;
    }

    public F setInvert(boolean invert) {
        this.invert = invert;
        return self();
    }

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("Id", id.toString());
        if (target != null) {
            nbt.putString(tag ? "Tag" : "Target", target.toString());
        }
        if (metadata != null) {
            nbt.put("Metadata", metadata.copy());
        }
        nbt.putBoolean("ExactMetadata", exactMetadata);
        nbt.putBoolean("Invert", invert);
        return nbt;
    }

    private F fromNbt(CompoundTag nbt) {
        F filter = create();
        filter.id = UUID.fromString(nbt.getString("Id"));
        if (nbt.contains("Tag")) {
            filter.setTarget(ResourceLocation.parse(nbt.getString("Tag")), true);
        } else if (nbt.contains("Target")) {
            filter.setTarget(ResourceLocation.parse(nbt.getString("Target")), false);
        }
        filter.metadata = nbt.contains("Metadata") ? nbt.getCompound("Metadata").copy() : null;
        filter.exactMetadata = nbt.getBoolean("ExactMetadata");
        filter.invert = nbt.getBoolean("Invert");
        return filter;
    }

    public Codec<F> getCodec() {
        return Codec.compound(Filter::toNbt, this::fromNbt);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Filter<?, ?> filter && getClass() == filter.getClass() && toNbt().equals(filter.toNbt());
    }

    @Override
    public int hashCode() {
        return toNbt().hashCode();
    }
}
