// Stand-in for Minecraft (net.minecraft.world.inventory.ClickType), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    QUICK_CRAFT,
    PICKUP_ALL
}
