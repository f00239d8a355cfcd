// Stand-in for Pipez (its registrations), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez;

import de.maxhenkel.pipez.blocks.PipeBlock;
import de.maxhenkel.pipez.blocks.tileentity.types.PipeType;
import de.maxhenkel.pipez.items.ModItems;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Registers the pipes, their block entity types, the upgrade items and the pipe types' data components. */
public final class StandIn {
    public static final PipeBlock ITEM_PIPE = new PipeBlock(BlockBehaviour.Properties.of(), PipeType.ITEM);
    public static final PipeBlock FLUID_PIPE = new PipeBlock(BlockBehaviour.Properties.of(), PipeType.FLUID);
    public static final PipeBlock ENERGY_PIPE = new PipeBlock(BlockBehaviour.Properties.of(), PipeType.ENERGY);
    public static final PipeBlock GAS_PIPE = new PipeBlock(BlockBehaviour.Properties.of(), PipeType.GAS);
    public static final PipeBlock UNIVERSAL_PIPE = new PipeBlock(BlockBehaviour.Properties.of(),
            PipeType.ITEM, PipeType.FLUID, PipeType.ENERGY, PipeType.GAS);
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        pipe("item_pipe", ITEM_PIPE);
        pipe("fluid_pipe", FLUID_PIPE);
        pipe("energy_pipe", ENERGY_PIPE);
        pipe("gas_pipe", GAS_PIPE);
        pipe("universal_pipe", UNIVERSAL_PIPE);
        for (PipeType<?, ?> type : List.of(PipeType.ITEM, PipeType.FLUID, PipeType.ENERGY, PipeType.GAS)) {
            BuiltInRegistries.DATA_COMPONENT_TYPE.register(id(type.getName() + "_upgrade_data"), type.getDataComponentType());
        }
        BuiltInRegistries.ITEM.register(id("basic_upgrade"), ModItems.BASIC_UPGRADE.get());
        BuiltInRegistries.ITEM.register(id("improved_upgrade"), ModItems.IMPROVED_UPGRADE.get());
        BuiltInRegistries.ITEM.register(id("advanced_upgrade"), ModItems.ADVANCED_UPGRADE.get());
        BuiltInRegistries.ITEM.register(id("ultimate_upgrade"), ModItems.ULTIMATE_UPGRADE.get());
        BuiltInRegistries.ITEM.register(id("infinity_upgrade"), ModItems.INFINITY_UPGRADE.get());
    }

    private static void pipe(String name, PipeBlock block) {
        block.setTileType(BuiltInRegistries.registerEntityBlock(id(name), block, false));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("pipez", path);
    }
}
