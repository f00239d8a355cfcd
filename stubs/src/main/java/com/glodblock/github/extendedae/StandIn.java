// Stand-in for ExtendedAE (com.glodblock.github.extendedae.StandIn, the stand-in's registration entry point), written for this project from the calls the mod makes; not the real code.
package com.glodblock.github.extendedae;

import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;

import com.glodblock.github.extendedae.common.EAESingletons;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Registers ExtendedAE's data component types and part items, and the mod export bus's upgrade limits. */
public final class StandIn {
    private StandIn() {}

    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("mod_express"), EAESingletons.MOD_EXPRESS);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("tag_express"), EAESingletons.TAG_EXPRESS);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("extra_setting"), EAESingletons.EXTRA_SETTING);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(id("threshold_data"), EAESingletons.THRESHOLD_DATA);
        BuiltInRegistries.ITEM.register(EAESingletons.MOD_EXPORT_BUS.id(), EAESingletons.MOD_EXPORT_BUS.asItem());
        BuiltInRegistries.ITEM.register(EAESingletons.MOD_STORAGE_BUS.id(), EAESingletons.MOD_STORAGE_BUS.asItem());
        Upgrades.add(AEItems.SPEED_CARD, EAESingletons.MOD_EXPORT_BUS, 4);
        Upgrades.add(AEItems.CAPACITY_CARD, EAESingletons.MOD_EXPORT_BUS, 2);
        Upgrades.add(AEItems.REDSTONE_CARD, EAESingletons.MOD_EXPORT_BUS, 1);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("extendedae", path);
    }
}
