// Stand-in for Logistics Networks (its registrations), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks;

import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;

/** Registers the node entity type and four node upgrade items. */
public final class StandIn {
    public static final EntityType<LogisticsNodeEntity> LOGISTICS_NODE =
            new EntityType<>(LogisticsNodeEntity::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final Item IRON_UPGRADE = new Item(new Item.Properties());
    public static final Item GOLD_UPGRADE = new Item(new Item.Properties());
    public static final Item DIAMOND_UPGRADE = new Item(new Item.Properties());
    public static final Item NETHERITE_UPGRADE = new Item(new Item.Properties());
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        BuiltInRegistries.ENTITY_TYPE.register(id("logistics_node"), LOGISTICS_NODE);
        BuiltInRegistries.ITEM.register(id("iron_upgrade"), IRON_UPGRADE);
        BuiltInRegistries.ITEM.register(id("gold_upgrade"), GOLD_UPGRADE);
        BuiltInRegistries.ITEM.register(id("diamond_upgrade"), DIAMOND_UPGRADE);
        BuiltInRegistries.ITEM.register(id("netherite_upgrade"), NETHERITE_UPGRADE);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("logisticsnetworks", path);
    }
}
