/*
 * Draws the builder preview in the client world. Each non-air part of the selected multiblock,
 * rotated by BuilderClient.rotation and offset from BuilderClient.origin, is drawn as a
 * translucent block. Parts are tinted cyan normally and red when their position is in
 * BuilderClient.obstructions. Red line boxes are then added around the obstructions, plus a cyan
 * frame and arrow on the structure's front face. All geometry goes through one shared immediate
 * buffer source, and the ghost batch is flushed before any line geometry is requested.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashSet;
import java.util.OptionalDouble;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Client world rendering for the ghost preview and obstruction outlines. */
public final class BuilderGhostRenderer {
    /**
     * Entity translucent rendering over the block atlas lets ordinary block models be drawn with
     * per-vertex alpha.
     */
    private static final RenderType GHOST = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    /**
     * One immediate buffer source with a 262144-byte backing buffer serves both the ghost and
     * outline render types.
     */
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(new ByteBufferBuilder(262144));

    private BuilderGhostRenderer() {}

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Drawing happens only once per frame, after translucent blocks, and only while the
        // builder is active, a definition is selected, the tool is held and a level exists.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !BuilderClient.active || BuilderClient.selected == null
                || !BuilderClient.holding() || mc.level == null) return;

        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        // Copied into a hash set so each part's obstruction check is a constant-time lookup.
        Set<BlockPos> blocked = new HashSet<>(BuilderClient.obstructions());
        pose.pushPose();
        // Shifting by the negative camera position lets the loop below translate by absolute block
        // coordinates.
        pose.translate(-camera.x, -camera.y, -camera.z);

        for (MultiblockDefinition.Part part : BuilderClient.selected.rotate(BuilderClient.rotation)) {
            if (part.state().isAir()) continue;
            BlockPos pos = BuilderClient.origin.offset(part.offset());
            // Parts in unloaded chunks are skipped, since there is no world data to draw against
            // there.
            if (!mc.level.hasChunkAt(pos)) continue;
            boolean obstruction = blocked.contains(pos);
            pose.pushPose();
            pose.translate(pos.getX(), pos.getY(), pos.getZ());
            // Whatever render type the block renderer asks for, it gets the GHOST buffer wrapped
            // in a Tint. Every quad of the model therefore lands in one translucent batch with the
            // obstruction colour.
            MultiBufferSource tint = type -> new Tint(BUFFERS.getBuffer(GHOST), obstruction);
            // Full-bright light keeps the ghost equally visible regardless of world lighting at
            // that spot.
            mc.getBlockRenderer().renderSingleBlock(part.state(), pose, tint, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, GHOST);
            pose.popPose();
        }
        // Flushes the ghost quads before the line buffer is requested from the same immediate
        // source.
        BUFFERS.endBatch(GHOST);

        for (BlockPos pos : blocked) {
            // Inflating by 0.005 puts the red box lines just outside the block faces so they are
            // not hidden by the block surface.
            LevelRenderer.renderLineBox(pose, BUFFERS.getBuffer(Outline.TYPE),
                    new AABB(pos).inflate(0.005), 1.0F, 0.12F, 0.12F, 1.0F);
        }
        renderFront(pose);
        BUFFERS.endBatch(Outline.TYPE);
        pose.popPose();
    }

    /** Translucent vertex wrapper: cyan-shifted normally, red-shifted where the block is obstructed. */
    private static final class Tint implements VertexConsumer {
        private final VertexConsumer target;
        private final boolean red;

        Tint(VertexConsumer target, boolean red) {
            this.target = target;
            this.red = red;
        }

        public VertexConsumer addVertex(float x, float y, float z) { target.addVertex(x, y, z); return this; }

        public VertexConsumer setColor(int r, int g, int b, int a) {
            target.setColor(red ? r : r * 2 / 3, red ? g / 3 : g, red ? b / 3 : b, 85);
            return this;
        }

        public VertexConsumer setUv(float u, float v) { target.setUv(u, v); return this; }

        public VertexConsumer setUv1(int u, int v) { target.setUv1(u, v); return this; }

        public VertexConsumer setUv2(int u, int v) { target.setUv2(u, v); return this; }

        public VertexConsumer setNormal(float x, float y, float z) { target.setNormal(x, y, z); return this; }
    }

    /**
     * This subclass exists so the protected RenderType factory and shard constants can be reached.
     */
    private static final class Outline extends RenderType {
        /**
         * Lines are 2 wide, drawn without depth testing and without depth writes, so obstruction
         * boxes and the front marker show through blocks.
         */
        static final RenderType TYPE = create("toolkit_builder_obstructions", DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES, 4096, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(2.0)))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(NO_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));

        /**
         * Only declared because a subclass must call a RenderType constructor; the render type
         * actually used is TYPE.
         */
        private Outline() {
            super("unused", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES,
                    256, false, false, () -> {}, () -> {});
        }
    }

    /**
     * The bounding box is the union of all non-air part blocks. The marker sits 0.035 outside the
     * face pointing toward BuilderClient.front(), centred across that face at the box bottom. For
     * a NORTH front (stepX 0, stepZ -1): forward is (0,0,-1), across is (1,0,0), x is the box's
     * horizontal midpoint, z is minZ and the half-width is half the X size. A rectangle covers
     * that face and an arrow points forward from its base.
     */
    private static void renderFront(PoseStack pose) {
        AABB bounds = null;
        for (MultiblockDefinition.Part part : BuilderClient.selected.rotate(BuilderClient.rotation)) {
            if (part.state().isAir()) continue;
            AABB block = new AABB(BuilderClient.origin.offset(part.offset()));
            bounds = bounds == null ? block : bounds.minmax(block);
        }
        // A selection with only air parts has no bounds, so no front marker is drawn.
        if (bounds == null) return;
        Direction front = BuilderClient.front();
        Vec3 forward = new Vec3(front.getStepX(), 0.0, front.getStepZ());
        // Across is forward rotated a quarter turn about the vertical axis, giving the width
        // direction of the front face.
        Vec3 across = new Vec3(-forward.z, 0.0, forward.x);
        double x = front.getStepX() > 0 ? bounds.maxX : front.getStepX() < 0 ? bounds.minX : (bounds.minX + bounds.maxX) / 2.0;
        double z = front.getStepZ() > 0 ? bounds.maxZ : front.getStepZ() < 0 ? bounds.minZ : (bounds.minZ + bounds.maxZ) / 2.0;
        Vec3 center = new Vec3(x, bounds.minY, z).add(forward.scale(0.035));
        // The face width is the box size along the axis perpendicular to the front direction.
        double halfWidth = (front.getStepX() == 0 ? bounds.getXsize() : bounds.getZsize()) / 2.0;
        Vec3 left = center.add(across.scale(-halfWidth));
        Vec3 right = center.add(across.scale(halfWidth));
        Vec3 up = new Vec3(0.0, bounds.getYsize(), 0.0);
        VertexConsumer lines = BUFFERS.getBuffer(Outline.TYPE);
        frontLine(pose, lines, left, right);
        frontLine(pose, lines, left, left.add(up));
        frontLine(pose, lines, right, right.add(up));
        frontLine(pose, lines, left.add(up), right.add(up));
        // The arrow starts 0.15 up and 0.1 out from the face centre and runs 1.2 forward. Its two
        // barbs go 0.4 back and 0.35 to each side of the tip.
        Vec3 tail = center.add(0.0, 0.15, 0.0).add(forward.scale(0.1));
        Vec3 tip = tail.add(forward.scale(1.2));
        frontLine(pose, lines, tail, tip);
        frontLine(pose, lines, tip, tip.add(forward.scale(-0.4)).add(across.scale(0.35)));
        frontLine(pose, lines, tip, tip.add(forward.scale(-0.4)).add(across.scale(-0.35)));
    }

    /**
     * Each segment is emitted as a vertex pair. Both vertices carry the segment's unit direction
     * as their normal, which the lines shader in the POSITION_COLOR_NORMAL format uses.
     */
    private static void frontLine(PoseStack pose, VertexConsumer lines, Vec3 from, Vec3 to) {
        Vec3 normal = to.subtract(from).normalize();
        lines.addVertex(pose.last(), (float) from.x, (float) from.y, (float) from.z)
                .setColor(0.33F, 1.0F, 1.0F, 1.0F).setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        lines.addVertex(pose.last(), (float) to.x, (float) to.y, (float) to.z)
                .setColor(0.33F, 1.0F, 1.0F, 1.0F).setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
