/*
 * Loads the reset recipe from the mod's data pack file and runs it on hand-built crafting grids. A
 * blocker is placed and configured, and its clone item serves as the configured stack. The recipe
 * must match only when that stack is the single item in the grid. Its result must be the plain
 * blocker item without custom data, which places with default settings.
 */
package com.torvanor.engineerstoolkit.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvanor.engineerstoolkit.testing.Play;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;

import org.junit.jupiter.api.Test;

/** J34: the data pack's reset recipe turns a configured blocker crafted alone into a blank one. */
class ResetBlockerRecipeTest {
    /** Loads the mod's recipe file as the game's recipe manager would: its type names the serializer. */
    private static CraftingRecipe recipe() throws Exception {
        // The resource path is absolute from the classpath root, and try-with-resources closes the
        // stream once the recipe is built.
        try (var in = ResetBlockerRecipeTest.class.getResourceAsStream(
                "/data/engineerstoolkit/recipe/reset_spawn_blocker.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // The cast holds only when the type names a SimpleCraftingRecipeSerializer; the
            // category is uppercased with Locale.ROOT so the enum lookup does not depend on the
            // default locale.
            var serializer = (SimpleCraftingRecipeSerializer<?>) BuiltInRegistries.RECIPE_SERIALIZER.get(
                    ResourceLocation.parse(json.get("type").getAsString()));
            return serializer.create(CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)));
        }
    }

    /** A 3x3 grid with the stacks in the given slots. */
    private static CraftingInput grid(Map<Integer, ItemStack> stacks) {
        List<ItemStack> items = new ArrayList<>();
        // Slots are filled 0 to 8 row by row, so 4 is the centre; slots missing from the map get
        // EMPTY.
        for (int i = 0; i < 9; i++) items.add(stacks.getOrDefault(i, ItemStack.EMPTY));
        return CraftingInput.of(3, 3, items);
    }

    @Test
    void configuredBlockerCraftedAloneBecomesBlank() throws Exception {
        var level = Play.level();
        ServerPlayer player = Play.newPlayer("Crafter11");
        BlockPos pos = new BlockPos(11000, 70, 1500);
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(player, pos);
        blocker.apply(blocker.settings().withMob(SpawnWorld.id("zombie"), true));
        // The clone item of the configured block is the input, so the recipe sees a stack that
        // still carries the zombie entry.
        ItemStack configured = level.getBlockState(pos).getBlock().getCloneItemStack(level, pos, level.getBlockState(pos));

        CraftingRecipe recipe = recipe();
        CraftingInput alone = grid(Map.of(4, configured));
        assertTrue(recipe.matches(alone, level));
        ItemStack blank = recipe.assemble(alone, level.registryAccess());
        assertTrue(blank.is(SpawnContent.ITEM.get()) && !blank.has(DataComponents.CUSTOM_DATA));
        // Placing the blank result three blocks up yields exactly the level's default settings.
        assertEquals(SpawnSettings.defaults(level), SpawnWorld.place(player, blank, pos.offset(0, 3, 0)).settings());

        // Non-matches: an already blank blocker, a blocker with a stick, two blockers together,
        // and an empty grid.
        assertFalse(recipe.matches(grid(Map.of(0, new ItemStack(SpawnContent.ITEM.get()))), level), "already blank");
        assertFalse(recipe.matches(grid(Map.of(0, configured, 8, new ItemStack(Items.STICK))), level), "not alone");
        assertFalse(recipe.matches(grid(Map.of(0, configured, 1, configured.copy())), level), "two blockers");
        assertFalse(recipe.matches(grid(Map.of()), level));
    }
}
