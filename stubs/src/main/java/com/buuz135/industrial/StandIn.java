// Stand-in for Industrial Foregoing (its registrations), written for this project from the calls the mod makes; not the real code.
package com.buuz135.industrial;

import com.buuz135.industrial.block.IndustrialBlock;
import com.buuz135.industrial.block.agriculturehusbandry.tile.AnimalBabySeparatorTile;
import com.buuz135.industrial.block.resourceproduction.tile.MaterialStoneWorkFactoryTile;
import com.hrznstudio.titanium.item.AugmentWrapper;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Registers two machines (their blocks and block entity types) and the speed, efficiency and
 * processing addons of tiers 1 and 2, each addon item carrying its augment type with the tier as value.
 */
public final class StandIn {
    public static final IndustrialBlock<MaterialStoneWorkFactoryTile> MATERIAL_STONEWORK_FACTORY = new IndustrialBlock<>(
            BlockBehaviour.Properties.of(), MaterialStoneWorkFactoryTile.class,
            (pos, state) -> new MaterialStoneWorkFactoryTile(StandIn.MATERIAL_STONEWORK_FACTORY,
                    StandIn.MATERIAL_STONEWORK_FACTORY_TYPE, pos, state));
    public static final BlockEntityType<MaterialStoneWorkFactoryTile> MATERIAL_STONEWORK_FACTORY_TYPE =
            BlockEntityType.Builder.of(MATERIAL_STONEWORK_FACTORY.getTileEntityFactory(), MATERIAL_STONEWORK_FACTORY).build(null);
    public static final IndustrialBlock<AnimalBabySeparatorTile> ANIMAL_BABY_SEPARATOR = new IndustrialBlock<>(
            BlockBehaviour.Properties.of(), AnimalBabySeparatorTile.class,
            (pos, state) -> new AnimalBabySeparatorTile(StandIn.ANIMAL_BABY_SEPARATOR,
                    StandIn.ANIMAL_BABY_SEPARATOR_TYPE, pos, state));
    public static final BlockEntityType<AnimalBabySeparatorTile> ANIMAL_BABY_SEPARATOR_TYPE =
            BlockEntityType.Builder.of(ANIMAL_BABY_SEPARATOR.getTileEntityFactory(), ANIMAL_BABY_SEPARATOR).build(null);
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        BuiltInRegistries.BLOCK.register(id("material_stonework_factory"), MATERIAL_STONEWORK_FACTORY);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id("material_stonework_factory"), MATERIAL_STONEWORK_FACTORY_TYPE);
        BuiltInRegistries.BLOCK.register(id("animal_baby_separator"), ANIMAL_BABY_SEPARATOR);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id("animal_baby_separator"), ANIMAL_BABY_SEPARATOR_TYPE);
        for (String type : new String[]{"Speed", "Efficiency", "Processing"}) {
            for (int tier = 1; tier <= 2; tier++) {
                Item addon = BuiltInRegistries.ITEM.register(id(type.toLowerCase(java.util.Locale.ROOT) + "_addon_" + tier), new Item(new Item.Properties()));
                AugmentWrapper.setDefault(addon, Map.of(type, (float) tier));
            }
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("industrialforegoing", path);
    }
}
