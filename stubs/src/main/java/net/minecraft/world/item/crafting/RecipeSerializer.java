// Stand-in for Minecraft (net.minecraft.world.item.crafting.RecipeSerializer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item.crafting;

/** Reads and writes one kind of recipe (recipes are not loaded from data here). */
public interface RecipeSerializer<T extends Recipe<?>> {
}
