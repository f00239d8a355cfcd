/*
 * Crafting recipe that turns a lone spawn blocker carrying custom data into a new blank blocker.
 * matches demands exactly one non-empty grid stack of that item with custom data, assemble ignores
 * the input and returns a default stack, and the serializer comes from SpawnContent.
 */
package com.torvanor.engineerstoolkit.spawn;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** A configured spawn blocker crafted alone becomes a blank one. */
public final class ResetBlockerRecipe extends CustomRecipe {
    public ResetBlockerRecipe(CraftingBookCategory category) {
        super(category);
    }

    /** Exactly one stack in the grid: a spawn blocker that carries settings. */
    @Override public boolean matches(CraftingInput input, Level level) {
        ItemStack found = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            // A second non-empty stack fails the match at once, so a blocker paired with anything
            // is rejected.
            if (!found.isEmpty()) return false;
            found = stack;
        }
        return found.is(SpawnContent.ITEM.get()) && found.has(DataComponents.CUSTOM_DATA);
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The output is built from scratch, so none of the input's components survive.
        return new ItemStack(SpawnContent.ITEM.get());
    }

    @Override public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 1;
    }

    @Override public RecipeSerializer<?> getSerializer() {
        return SpawnContent.RESET.get();
    }
}
