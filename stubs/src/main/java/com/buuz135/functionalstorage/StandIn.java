// Stand-in for Functional Storage (StandIn), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage;

import com.buuz135.functionalstorage.block.DrawerBlock;
import com.buuz135.functionalstorage.block.EnderDrawerBlock;
import com.buuz135.functionalstorage.block.FluidDrawerBlock;
import com.buuz135.functionalstorage.block.StorageControllerBlock;
import com.buuz135.functionalstorage.item.FSAttachments;
import com.buuz135.functionalstorage.item.UpgradeItem;
import com.hrznstudio.titanium.block.BasicTileBlock;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Registers the Functional Storage blocks (each with a block entity type of the same id) and
 * upgrade items the mod looks up: oak_/framed_/fluid_/framed_fluid_{1,2,4}, ender_drawer,
 * storage_controller and the 15 upgrades.
 */
public final class StandIn {
    private static final Map<String, Integer> STORAGE_UPGRADES = Map.of(
        "copper_upgrade", 8, "gold_upgrade", 16, "diamond_upgrade", 24, "netherite_upgrade", 32,
        "max_storage_upgrade", 1 << 20);
    private static boolean registered;

    private StandIn() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        for (DrawerType type : DrawerType.values()) {
            String size = Integer.toString(type.getSlots());
            block("oak_" + size, new DrawerBlock(BlockBehaviour.Properties.of(), type, false));
            block("framed_" + size, new DrawerBlock(BlockBehaviour.Properties.of(), type, true));
            block("fluid_" + size, new FluidDrawerBlock(BlockBehaviour.Properties.of(), type, false));
            block("framed_fluid_" + size, new FluidDrawerBlock(BlockBehaviour.Properties.of(), type, true));
        }
        block("ender_drawer", new EnderDrawerBlock(BlockBehaviour.Properties.of()));
        block("storage_controller", new StorageControllerBlock(BlockBehaviour.Properties.of()));
        STORAGE_UPGRADES.forEach((name, modifier) -> item(name, new Item.Properties().stacksTo(16)
            .component(FSAttachments.ITEM_STORAGE_MODIFIER, modifier).component(FSAttachments.FLUID_STORAGE_MODIFIER, modifier), false));
        item("iron_downgrade", new Item.Properties().stacksTo(16).component(FSAttachments.ITEM_STORAGE_MODIFIER, 1), false);
        for (String name : new String[] {"obsidian_upgrade", "creative_vending_upgrade", "void_upgrade", "dripping_upgrade",
            "water_generator_upgrade", "redstone_upgrade"}) {
            item(name, new Item.Properties().stacksTo(16), false);
        }
        for (String name : new String[] {"collector_upgrade", "puller_upgrade", "pusher_upgrade"}) {
            item(name, new Item.Properties().stacksTo(16), true);
        }
    }

    /** The block entity type registered under the block's own id. */
    public static BlockEntityType<?> tileType(Block block) {
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.get(BuiltInRegistries.BLOCK.getKey(block));
    }

    private static void block(String name, BasicTileBlock<?> block) {
        BuiltInRegistries.registerEntityBlock(ResourceLocation.fromNamespaceAndPath("functionalstorage", name), block, false);
    }

    private static void item(String name, Item.Properties properties, boolean directional) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("functionalstorage", name), new UpgradeItem(properties, directional));
    }
}
