// Stand-in for Applied Energistics 2 (appeng.api.stacks.GenericStack), written for this project from the calls the mod makes; not the real code.
package appeng.api.stacks;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A key with an amount. */
public record GenericStack(AEKey what, long amount) {
    /** The key's NBT plus the amount under "#". */
    public static final Codec<GenericStack> CODEC = Codec.compound(stack -> {
        CompoundTag tag = (CompoundTag) AEKey.CODEC.encodeTag(stack.what()).getOrThrow();
        tag.putLong("#", stack.amount());
        return tag;
    }, tag -> {
        CompoundTag key = tag.copy();
        key.remove("#");
        return new GenericStack(AEKey.CODEC.decodeTag(key).getOrThrow(), tag.getLong("#"));
    });

    /** A list whose null entries (empty slots) are written as empty compounds. */
    public static final Codec<List<GenericStack>> NULLABLE_LIST_CODEC = Codec.of(stacks -> {
        ListTag list = new ListTag();
        for (GenericStack stack : stacks) {
            list.add(stack == null ? new CompoundTag() : CODEC.encodeTag(stack).getOrThrow());
        }
        return list;
    }, tag -> {
        if (!(tag instanceof ListTag list)) {
            throw new IllegalArgumentException("Not a list: " + tag);
        }
        List<GenericStack> stacks = new ArrayList<>();
        for (Tag entry : list) {
            stacks.add(entry instanceof CompoundTag compound && compound.isEmpty()
                    ? null : CODEC.decodeTag(entry).getOrThrow());
        }
        return stacks;
    });
}
