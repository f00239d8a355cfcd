// Stand-in for Advanced AE (net.pedroksl.advanced_ae.StandIn, the stand-in's registration entry point), written for this project from the calls the mod makes; not the real code.
package net.pedroksl.advanced_ae;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.pedroksl.advanced_ae.common.definitions.AAESingletons;

/**
 * Registers the quantum crafter (block, item, block entity type), the advanced processing pattern
 * and Advanced AE's data component types.
 */
public final class StandIn {
    private StandIn() {}

    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(AAESingletons.id("allowed_output_sides"),
                AAESingletons.ALLOWED_OUTPUT_SIDES);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(AAESingletons.id("encoded_adv_processing_pattern"),
                AAESingletons.ENCODED_ADV_PROCESSING_PATTERN);
        BuiltInRegistries.ITEM.register(AAESingletons.ADV_PROCESSING_PATTERN.id(), AAESingletons.ADV_PROCESSING_PATTERN.asItem());
        BuiltInRegistries.BLOCK.register(AAESingletons.QUANTUM_CRAFTER.id(), AAESingletons.QUANTUM_CRAFTER.block());
        BuiltInRegistries.ITEM.register(AAESingletons.QUANTUM_CRAFTER.id(), AAESingletons.QUANTUM_CRAFTER.asItem());
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(AAESingletons.QUANTUM_CRAFTER.id(), AAESingletons.QUANTUM_CRAFTER_TYPE);
        PatternDetailsHelper.registerPatternItem(AAESingletons.ADV_PROCESSING_PATTERN,
                AAESingletons.ENCODED_ADV_PROCESSING_PATTERN, false);
        Upgrades.add(AEItems.SPEED_CARD, AAESingletons.QUANTUM_CRAFTER, 4);
        Upgrades.add(AEItems.REDSTONE_CARD, AAESingletons.QUANTUM_CRAFTER, 1);
    }
}
