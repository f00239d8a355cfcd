// Stand-in for Applied Energistics 2 (appeng.api.stacks.AEKey), written for this project from the calls the mod makes; not the real code.
package appeng.api.stacks;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** What an ME network stores: one kind of resource, without an amount. The stand-in only has item keys. */
public abstract class AEKey {
    /** An item key as its stack's NBT ({id, components}) without the count. */
    public static final Codec<AEKey> CODEC = Codec.compound(key -> {
        CompoundTag tag = (CompoundTag) ((AEItemKey) key).toStack(1).save(null);
        tag.remove("count");
        return tag;
    }, tag -> {
        AEItemKey key = AEItemKey.of(ItemStack.parse(null, tag).orElseThrow());
        if (key == null) {
            throw new IllegalArgumentException("Not an item key: " + tag);
        }
        return key;
    });

    /** The registry id of the underlying resource, e.g. the item id. */
    public abstract ResourceLocation getId();
}
