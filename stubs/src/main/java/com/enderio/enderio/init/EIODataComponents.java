// Stand-in for Ender IO (com.enderio.enderio.init.EIODataComponents), written for this project from the calls the mod makes; not the real code.
package com.enderio.enderio.init;

import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.content.filters.chemical.EnderChemicalFilter;
import com.enderio.enderio.content.filters.fluid.EnderFluidFilter;
import com.enderio.enderio.content.filters.item.general.EnderItemFilter;
import com.enderio.enderio.content.filters.item.limited.LimitedItemFilter;
import com.enderio.enderio.content.filters.redstone.DoubleRedstoneChannel;
import com.enderio.enderio.content.filters.redstone.RedstoneCountFilter;
import com.enderio.enderio.content.filters.redstone.RedstoneTimerFilter;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Ender IO's item data components. */
public final class EIODataComponents {
    public static final DataComponentType<CapacitorData> CAPACITOR_DATA = persistent(CapacitorData.CODEC);
    public static final DataComponentType<EnderItemFilter> ITEM_FILTER = persistent(EnderItemFilter.CODEC);
    public static final DataComponentType<LimitedItemFilter> LIMITED_ITEM_FILTER = persistent(LimitedItemFilter.CODEC);
    public static final DataComponentType<EnderFluidFilter> FLUID_FILTER = persistent(EnderFluidFilter.CODEC);
    public static final DataComponentType<EnderChemicalFilter> CHEMICAL_FILTER = persistent(EnderChemicalFilter.CODEC);
    public static final DataComponentType<DoubleRedstoneChannel> REDSTONE_FILTER_DOUBLE_CHANNEL = persistent(DoubleRedstoneChannel.CODEC);
    public static final DataComponentType<RedstoneCountFilter.Component> REDSTONE_COUNT_FILTER = persistent(RedstoneCountFilter.Component.CODEC);
    public static final DataComponentType<RedstoneTimerFilter.Component> REDSTONE_TIMER_FILTER = persistent(RedstoneTimerFilter.Component.CODEC);

    private EIODataComponents() {
    }

    /**
     * Builds the type with only a persistent codec and no network stream codec, unlike Ender IO,
     * whose item components are also network-synchronized so their values reach the client.
     */
    private static <T> DataComponentType<T> persistent(Codec<T> codec) {
        return DataComponentType.<T>builder().persistent(codec).build();
    }

    /** Registers the components under enderio:&lt;name&gt;. */
    public static void register() {
        register("capacitor_data", CAPACITOR_DATA);
        register("item_filter", ITEM_FILTER);
        register("limited_item_filter", LIMITED_ITEM_FILTER);
        register("fluid_filter", FLUID_FILTER);
        register("chemical_filter", CHEMICAL_FILTER);
        register("redstone_filter_double_channel", REDSTONE_FILTER_DOUBLE_CHANNEL);
        register("redstone_count_filter", REDSTONE_COUNT_FILTER);
        register("redstone_timer_filter", REDSTONE_TIMER_FILTER);
    }

    private static void register(String name, DataComponentType<?> type) {
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("enderio", name), type);
    }
}
