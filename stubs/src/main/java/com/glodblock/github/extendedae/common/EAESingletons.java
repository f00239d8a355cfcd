// Stand-in for ExtendedAE (com.glodblock.github.extendedae.common.EAESingletons), written for this project from the calls the mod makes; not the real code.
package com.glodblock.github.extendedae.common;

import appeng.core.definitions.ItemDefinition;
import appeng.items.parts.PartItem;

import com.glodblock.github.extendedae.common.parts.PartModExportBus;
import com.glodblock.github.extendedae.common.parts.PartModStorageBus;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** ExtendedAE's data component types and the part items the stand-in has. */
public final class EAESingletons {
    private EAESingletons() {}

    /** A compound value kept as it is. */
    private static final Codec<CompoundTag> COMPOUND = Codec.compound(CompoundTag::copy, CompoundTag::copy);

    public static final DataComponentType<String> MOD_EXPRESS = DataComponentType.<String>builder()
            .persistent(Codec.STRING).build();
    public static final DataComponentType<CompoundTag> TAG_EXPRESS = DataComponentType.<CompoundTag>builder()
            .persistent(COMPOUND).build();
    public static final DataComponentType<CompoundTag> EXTRA_SETTING = DataComponentType.<CompoundTag>builder()
            .persistent(COMPOUND).build();
    public static final DataComponentType<CompoundTag> THRESHOLD_DATA = DataComponentType.<CompoundTag>builder()
            .persistent(COMPOUND).build();

    public static final ItemDefinition<PartItem<PartModExportBus>> MOD_EXPORT_BUS = new ItemDefinition<>(
            ResourceLocation.fromNamespaceAndPath("extendedae", "mod_export_bus"),
            new PartItem<>(new Item.Properties(), PartModExportBus::new));
    public static final ItemDefinition<PartItem<PartModStorageBus>> MOD_STORAGE_BUS = new ItemDefinition<>(
            ResourceLocation.fromNamespaceAndPath("extendedae", "mod_storage_bus"),
            new PartItem<>(new Item.Properties(), PartModStorageBus::new));
}
