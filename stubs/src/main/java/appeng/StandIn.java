// Stand-in for Applied Energistics 2 (appeng.StandIn, the stand-in's registration entry point), written for this project from the calls the mod makes; not the real code.
package appeng;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.ids.AEComponents;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEBlockEntities;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;
import appeng.core.definitions.ItemDefinition;
import appeng.crafting.pattern.EncodedPattern;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Registers AE2's blocks, block items, block entity types, items and data component types, the
 * upgrade card limits and the pattern items. Also registers the ids the mod looks up from the AE2
 * add-ons that have no classes of their own (Applied Flux, Applied Pneumatics, AE Infinity Booster).
 */
public final class StandIn {
    private StandIn() {}

    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        AEComponents.ALL.forEach((path, type) -> BuiltInRegistries.DATA_COMPONENT_TYPE.register(ae2(path), type));
        AEItems.ALL.forEach(StandIn::registerItem);
        AEParts.ALL.forEach(StandIn::registerItem);
        AEBlocks.ALL.forEach(definition -> {
            BuiltInRegistries.BLOCK.register(definition.id(), definition.block());
            registerItem(definition);
        });
        AEBlockEntities.ALL.forEach((path, type) -> BuiltInRegistries.BLOCK_ENTITY_TYPE.register(ae2(path), type));

        PatternDetailsHelper.registerPatternItem(AEItems.CRAFTING_PATTERN, AEComponents.ENCODED_CRAFTING_PATTERN, true);
        PatternDetailsHelper.registerPatternItem(AEItems.PROCESSING_PATTERN, AEComponents.ENCODED_PROCESSING_PATTERN, false);
        PatternDetailsHelper.registerPatternItem(AEItems.STONECUTTING_PATTERN, AEComponents.ENCODED_STONECUTTING_PATTERN, false);
        PatternDetailsHelper.registerPatternItem(AEItems.SMITHING_TABLE_PATTERN, AEComponents.ENCODED_SMITHING_TABLE_PATTERN, false);

        for (ItemDefinition<?> bus : new ItemDefinition<?>[] {AEParts.IMPORT_BUS, AEParts.EXPORT_BUS}) {
            Upgrades.add(AEItems.SPEED_CARD, bus, 4);
            Upgrades.add(AEItems.CAPACITY_CARD, bus, 2);
            Upgrades.add(AEItems.REDSTONE_CARD, bus, 1);
            Upgrades.add(AEItems.FUZZY_CARD, bus, 1);
        }
        Upgrades.add(AEItems.CRAFTING_CARD, AEParts.EXPORT_BUS, 1);
        Upgrades.add(AEItems.FUZZY_CARD, AEBlocks.INTERFACE, 1);
        Upgrades.add(AEItems.CRAFTING_CARD, AEBlocks.INTERFACE, 1);

        registerAddons();
    }

    private static void registerAddons() {
        component("appflux", "fast_mode", Codec.BOOL);
        component("appliedpneumatics", "expected_pressure",
                Codec.of(FloatTag::valueOf, tag -> ((NumericTag) tag).getAsFloat()));
        component("appliedpneumatics", "expected_temperature", Codec.INT);
        item("appliedpneumatics", "vacuum_card");
        Item amadronPattern = item("appliedpneumatics", "amadron_pattern");
        PatternDetailsHelper.registerPatternItem(amadronPattern,
                component("appliedpneumatics", "amadron_pattern", EncodedPattern.CODEC), false);
        item("aeinfinitybooster", "infinity_card");
        item("aeinfinitybooster", "dimension_card");
    }

    private static ResourceLocation ae2(String path) {
        return ResourceLocation.fromNamespaceAndPath("ae2", path);
    }

    private static void registerItem(ItemDefinition<?> definition) {
        BuiltInRegistries.ITEM.register(definition.id(), definition.asItem());
    }

    private static Item item(String namespace, String path) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath(namespace, path),
                new Item(new Item.Properties()));
    }

    private static <T> DataComponentType<T> component(String namespace, String path, Codec<T> codec) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath(namespace, path),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
