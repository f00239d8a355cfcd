// Stand-in for Minecraft (net.minecraft.client.renderer.LevelRenderer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

/** The world is not rendered, so drawing helpers do nothing. */
public final class LevelRenderer {
    private LevelRenderer() {}

    public static void renderLineBox(PoseStack pose, VertexConsumer consumer, AABB box,
            float red, float green, float blue, float alpha) {}
}
