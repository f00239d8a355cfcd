// Stand-in for Minecraft (net.minecraft.world.InteractionHand), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
