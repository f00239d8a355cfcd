// Stand-in for Minecraft (net.minecraft.world.item.Items), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A few vanilla items, registered under minecraft ids in BuiltInRegistries.ITEM. */
public final class Items {
    /**
     * Air is a BlockItem here, so using it tries to place air; in the game air has its own item
     * class, which places nothing.
     */
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item OBSIDIAN = block(Blocks.OBSIDIAN);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg",
        new SpawnEggItem(EntityType.ZOMBIE, 0x00AFAF, 0x799C65, new Item.Properties()));
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg",
        new SpawnEggItem(EntityType.COW, 0x443626, 0xA1A1A1, new Item.Properties()));
    public static final Item CREEPER_SPAWN_EGG = register("creeper_spawn_egg",
        new SpawnEggItem(EntityType.CREEPER, 0x0DA70B, 0x000000, new Item.Properties()));

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
