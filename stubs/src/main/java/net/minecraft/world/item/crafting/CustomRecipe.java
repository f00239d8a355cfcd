// Stand-in for Minecraft (net.minecraft.world.item.crafting.CustomRecipe), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** A crafting recipe whose matching and result are code, not data. */
public abstract class CustomRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;

    public CustomRecipe(CraftingBookCategory category) {
        this.category = category;
    }

    @Override public CraftingBookCategory category() {
        return category;
    }

    @Override public boolean isSpecial() {
        return true;
    }

    @Override public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }
}
