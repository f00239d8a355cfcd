// Stand-in for Minecraft (net.minecraft.core.component.DataComponents), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

/** The vanilla component types the mod uses, registered in {@link BuiltInRegistries#DATA_COMPONENT_TYPE}. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            DataComponentType.<CustomData>builder().persistent(Codec.compound(CustomData::copyTag, CustomData::of)).build());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
    }

    /** Makes sure the types above are registered. */
    public static void bootstrap() {
    }
}
