// Stand-in for Minecraft (net.minecraft.world.item.crafting.CraftingRecipe), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();
}
