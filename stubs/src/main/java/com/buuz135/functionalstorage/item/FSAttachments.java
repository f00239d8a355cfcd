// Stand-in for Functional Storage (FSAttachments), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.item;

import com.mojang.serialization.Codec;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The data components upgrade items carry (saved with the stack). */
public final class FSAttachments {
    /** Storage multiplier of an item storage upgrade. */
    public static final DataComponentType<Integer> ITEM_STORAGE_MODIFIER = register("item_storage_modifier", Codec.INT);
    /** Storage multiplier of a fluid storage upgrade. */
    public static final DataComponentType<Integer> FLUID_STORAGE_MODIFIER = register("fluid_storage_modifier", Codec.INT);
    /** The side a puller, pusher or collector works on. */
    public static final DataComponentType<Direction> DIRECTION = register("direction", Codec.STRING.xmap(Direction::byName, Direction::getName));
    /** The drawer slot a redstone upgrade reads. */
    public static final DataComponentType<Integer> SLOT = register("slot", Codec.INT);

    private FSAttachments() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("functionalstorage", name),
            DataComponentType.<T>builder().persistent(codec).build());
    }
}
