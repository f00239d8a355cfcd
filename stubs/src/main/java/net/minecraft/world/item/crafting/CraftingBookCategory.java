// Stand-in for Minecraft (net.minecraft.world.item.crafting.CraftingBookCategory), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING,
    REDSTONE,
    EQUIPMENT,
    MISC
}
