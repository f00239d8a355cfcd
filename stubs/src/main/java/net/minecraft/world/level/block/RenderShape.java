// Stand-in for Minecraft (net.minecraft.world.level.block.RenderShape), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
