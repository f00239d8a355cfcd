// Stand-in for Minecraft (net.minecraft.core.registries.BuiltInRegistries), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The game-wide registries. Block and item lookups of unknown ids answer air (fluid: empty), as in the game. */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();

    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"), () -> Blocks.AIR));
    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"), () -> Items.AIR));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new Registry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new Registry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new Registry<>(Registries.DATA_COMPONENT_TYPE));
    public static final Registry<Fluid> FLUID = add(new Registry<>(Registries.FLUID, ResourceLocation.withDefaultNamespace("empty"), () -> Fluids.EMPTY));

    static {
        DataComponents.bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(Registry<T> registry) {
        ALL.put(registry.key().location(), registry);
        return registry;
    }

    /**
     * Registers a block, a block entity type made by it and, when withItem, its block item, all under
     * one id (a helper for the other mods' stand-ins); returns the type.
     */
    public static <B extends Block & EntityBlock> BlockEntityType<?> registerEntityBlock(ResourceLocation id, B block,
            boolean withItem) {
        BLOCK.register(id, block);
        BlockEntityType<?> type = BLOCK_ENTITY_TYPE.register(id, BlockEntityType.Builder.of(block::newBlockEntity, block).build(null));
        if (withItem) ITEM.register(id, new BlockItem(block, new Item.Properties()));
        return type;
    }

    /** The registry with that key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> find(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) ALL.get(key.location());
    }

    /** The registry with that key, made (empty) on first use when it is not one of the fields above. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new Registry<>(key));
    }
}
