// Stand-in for Applied Energistics 2 (appeng.crafting.pattern.EncodedPattern, the stand-in's one value type for all encoded-pattern components), written for this project from the calls the mod makes; not the real code.
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/** What a pattern item encodes: its inputs (null entries: empty grid slots) and outputs. */
public record EncodedPattern(List<GenericStack> inputs, List<GenericStack> outputs) {
    public static final Codec<EncodedPattern> CODEC = Codec.compound(pattern -> {
        CompoundTag tag = new CompoundTag();
        tag.put("inputs", GenericStack.NULLABLE_LIST_CODEC.encodeTag(pattern.inputs()).getOrThrow());
        tag.put("outputs", GenericStack.NULLABLE_LIST_CODEC.encodeTag(pattern.outputs()).getOrThrow());
        return tag;
    }, tag -> new EncodedPattern(
            GenericStack.NULLABLE_LIST_CODEC.decodeTag(tag.get("inputs")).getOrThrow(),
            GenericStack.NULLABLE_LIST_CODEC.decodeTag(tag.get("outputs")).getOrThrow()));
}
