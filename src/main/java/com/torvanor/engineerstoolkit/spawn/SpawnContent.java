/*
 * Declares the spawn blocker's registry entries: block, block entity type, block item, two DNA
 * filter items, menu type and a reset crafting serializer. Block, block entity and recipe entries
 * use registers owned here, which register attaches to the mod bus. Items and the menu type go on
 * EngineersToolkit's shared registers instead. Suppliers run during registration, so BLOCK.get()
 * inside the later suppliers sees the registered block.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.torvanor.engineerstoolkit.EngineersToolkit;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry entries for the spawn blocker content and menu. */
public final class SpawnContent {
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "engineerstoolkit");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "engineerstoolkit");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPES =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "engineerstoolkit");

    /**
     * noOcclusion stops this block from hiding the faces of its neighbours.
     */
    public static final DeferredHolder<Block, SpawnBlockerBlock> BLOCK =
            BLOCKS.register("spawn_blocker", () -> new SpawnBlockerBlock(BlockBehaviour.Properties.of()
                    .strength(2.5F).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredItem<SpawnBlockerItem> ITEM =
            EngineersToolkit.ITEMS.registerItem("spawn_blocker", properties ->
                    new SpawnBlockerItem(BLOCK.get(), properties), new Item.Properties().stacksTo(1));
    /**
     * Both DNA items are DnaFilterItem and differ only in the boolean, false here and true for the
     * all-mob item, which is also epic rarity.
     */
    public static final DeferredItem<DnaFilterItem> DNA =
            EngineersToolkit.ITEMS.registerItem("mob_dna", properties ->
                    new DnaFilterItem(properties, false), new Item.Properties().stacksTo(1));
    public static final DeferredItem<DnaFilterItem> BULK_DNA =
            EngineersToolkit.ITEMS.registerItem("all_mob_dna", properties ->
                    new DnaFilterItem(properties, true),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    /**
     * build(null) supplies no data-fixer type for this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpawnBlockerBlockEntity>> BLOCK_ENTITY =
            BLOCK_ENTITIES.register("spawn_blocker", () -> BlockEntityType.Builder.of(
                    SpawnBlockerBlockEntity::new, BLOCK.get()).build(null));
    /**
     * IMenuTypeExtension.create lets the client-side menu constructor read the extra buffer the
     * server sends when the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SpawnBlockerMenu>> MENU =
            EngineersToolkit.MENU_TYPES.register("spawn_blocker",
                    () -> IMenuTypeExtension.create(SpawnBlockerMenu::new));
    /**
     * Serializer for a special crafting recipe created from its crafting category alone.
     */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<ResetBlockerRecipe>> RESET =
            RECIPES.register("reset_spawn_blocker",
                    () -> new SimpleCraftingRecipeSerializer<>(ResetBlockerRecipe::new));

    private SpawnContent() {}

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        RECIPES.register(bus);
    }
}
