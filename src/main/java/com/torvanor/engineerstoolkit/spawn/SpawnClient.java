/*
 * Keeps one client-side range preview for a single spawn blocker and draws it as world-space
 * lines. install routes server snapshots into the open menu, toggle starts or stops the preview
 * from that menu, tick drops it when the world, dimension or block goes away, and render draws it
 * each frame. position, dimension and settings are shared by all of these, and settings comes from
 * the menu's "live" compound.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Client-only preview rendering and menu synchronization. */
public final class SpawnClient {
    /**
     * Private immediate buffer with its own 32768-byte storage, flushed by this class's own
     * endBatch call.
     */
    private static final MultiBufferSource.BufferSource BUFFER =
            MultiBufferSource.immediate(new ByteBufferBuilder(32768));
    /**
     * Block being previewed, or null when nothing is shown; it only counts together with
     * dimension.
     */
    private static BlockPos position;
    private static ResourceLocation dimension;
    private static SpawnSettings settings;

    private SpawnClient() {}

    public static void install() {
        // A snapshot is applied only to the menu the player has open, matched by container id. The
        // preview settings follow it only while that menu's block is the one shown.
        SpawnNetwork.clientSnapshot = packet -> {
            var mc = Minecraft.getInstance();
            if (mc.player != null
                    && mc.player.containerMenu instanceof SpawnBlockerMenu menu
                    && menu.containerId == packet.menu()) {
                menu.clientData = packet.data();
                if (showing(menu.pos)) {
                    settings = SpawnSettings.load(packet.data().getCompound("live"), mc.level);
                }
            }
        };
    }

    public static boolean showing(BlockPos pos) {
        var level = Minecraft.getInstance().level;
        return position != null && position.equals(pos) && level != null
                && level.dimension().location().equals(dimension);
    }

    public static void toggle(SpawnBlockerMenu menu) {
        // Pressing again for the block already shown hides it; any other block replaces the
        // current preview.
        if (showing(menu.pos)) {
            position = null;
            return;
        }
        var level = Minecraft.getInstance().level;
        // Without a "live" compound from a snapshot there is nothing to draw, so the request is
        // ignored.
        if (level == null || !menu.clientData.contains("live")) {
            return;
        }
        position = menu.pos;
        dimension = level.dimension().location();
        settings = SpawnSettings.load(menu.clientData.getCompound("live"), level);
    }

    public static void tick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Leaving the world clears all preview state and the cached mob portraits.
        if (mc.level == null) {
            position = null;
            settings = null;
            MobPortraits.clear();
            return;
        }
        // An unloaded chunk keeps the preview because its block cannot be checked. It is dropped
        // once the chunk is loaded and the block there is no longer the spawn blocker, or when the
        // dimension differs.
        if (position != null && (!mc.level.dimension().location().equals(dimension)
                || mc.level.hasChunkAt(position)
                        && !mc.level.getBlockState(position).is(SpawnContent.BLOCK.get()))) {
            position = null;
        }
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || position == null || settings == null || !showing(position)) {
            return;
        }
        var mc = Minecraft.getInstance();
        // 262144 is 512 squared, so nothing is drawn beyond 512 blocks from the block centre.
        if (mc.player == null || mc.player.distanceToSqr(position.getCenter()) > 262_144D) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        var camera = event.getCamera().getPosition();
        pose.pushPose();
        // Vertices are given in world coordinates, so the pose is shifted by minus the camera
        // position. The push and pop keep this shift out of later rendering.
        pose.translate(-camera.x, -camera.y, -camera.z);
        var lines = BUFFER.getBuffer(RangeLines.TYPE);
        // Centring on the block and adding 0.5 makes the outline enclose whole blocks: radius 3
        // gives r 3.5, spanning from X-3 to X+4, seven blocks.
        double r = settings.radius() + 0.5D;
        double x = position.getX() + 0.5D;
        double y = position.getY() + 0.5D;
        double z = position.getZ() + 0.5D;
        if (settings.shape() == SpawnSettings.Shape.CUBE) {
            LevelRenderer.renderLineBox(pose, lines, new AABB(x - r, y - r, z - r, x + r, y + r, z + r),
                    0.35F, 0.95F, 1F, 0.80F);
        } else if (settings.shape() == SpawnSettings.Shape.CYLINDER) {
            // Uses the absolute bottom and top levels, not the block's own y; the +1 puts the
            // upper ring on the top face of the top block.
            double low = settings.bottom();
            double high = settings.top() + 1D;
            circle(pose, lines, new Vec3(x, low, z), r, true);
            circle(pose, lines, new Vec3(x, high, z), r, true);
            for (int i = 0; i < 12; i++) {
                double a = i * Math.PI / 6D;
                line(pose, lines, new Vec3(x + Math.cos(a) * r, low, z + Math.sin(a) * r),
                        new Vec3(x + Math.cos(a) * r, high, z + Math.sin(a) * r));
            }
        } else {
            circle(pose, lines, new Vec3(x, y, z), r, true);
            circle(pose, lines, new Vec3(x, y, z), r, false);
            // Latitude rings at 22.5, 45 and 67.5 degrees, mirrored above and below, with radius
            // r·cos and height offset r·sin of the angle.
            for (int slice = 1; slice <= 3; slice++) {
                double angle = slice * Math.PI / 8D;
                double height = Math.sin(angle) * r;
                double radius = Math.cos(angle) * r;
                circle(pose, lines, new Vec3(x, y + height, z), radius, true);
                circle(pose, lines, new Vec3(x, y - height, z), radius, true);
            }
            // Meridians at 45, 90 and 135 degrees around the vertical axis; with the x-y circle
            // above they make four planes. Each point is r times (cos p·cos a, sin p, cos p·sin
            // a), in 64 steps.
            for (int meridian = 1; meridian < 4; meridian++) {
                double a = meridian * Math.PI / 4D;
                for (int i = 0; i < 64; i++) {
                    double p = i * Math.PI / 32D;
                    double q = (i + 1) * Math.PI / 32D;
                    line(pose, lines, new Vec3(x + Math.cos(p) * Math.cos(a) * r, y + Math.sin(p) * r,
                            z + Math.cos(p) * Math.sin(a) * r), new Vec3(x + Math.cos(q) * Math.cos(a) * r,
                            y + Math.sin(q) * r, z + Math.cos(q) * Math.sin(a) * r));
                }
            }
        }
        // Orange outline of the blocker itself, inflated slightly so its edges sit just outside
        // the block faces.
        LevelRenderer.renderLineBox(pose, lines, new AABB(position).inflate(0.015D), 1F, 0.68F, 0.35F, 1F);
        BUFFER.endBatch(RangeLines.TYPE);
        pose.popPose();
    }

    private static void circle(PoseStack pose, VertexConsumer out, Vec3 center, double radius, boolean horizontal) {
        // 64 straight segments of pi/32 each; horizontal circles lie in the x-z plane, the others
        // in the x-y plane.
        for (int i = 0; i < 64; i++) {
            double a = i * Math.PI / 32D;
            double b = (i + 1) * Math.PI / 32D;
            line(pose, out, center.add(Math.cos(a) * radius, horizontal ? 0D : Math.sin(a) * radius,
                    horizontal ? Math.sin(a) * radius : 0D), center.add(Math.cos(b) * radius,
                    horizontal ? 0D : Math.sin(b) * radius, horizontal ? Math.sin(b) * radius : 0D));
        }
    }

    private static void line(PoseStack pose, VertexConsumer out, Vec3 a, Vec3 b) {
        // The lines shader reads the normal as the segment direction, so both ends carry the same
        // unit vector.
        var normal = b.subtract(a).normalize();
        out.addVertex(pose.last(), (float) a.x, (float) a.y, (float) a.z)
                .setColor(0.35F, 0.95F, 1F, 0.80F)
                .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
        out.addVertex(pose.last(), (float) b.x, (float) b.y, (float) b.z)
                .setColor(0.35F, 0.95F, 1F, 0.80F)
                .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static final class RangeLines extends RenderType {
        static final RenderType TYPE = RenderType.create("toolkit_spawn_range", DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES, 32768, false, false, RenderType.CompositeState.builder()
                        .setShaderState(RenderType.RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(1.5D)))
                        .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(RenderType.NO_DEPTH_TEST)
                        .setWriteMaskState(RenderType.COLOR_WRITE)
                        .setCullState(RenderType.NO_CULL)
                        .createCompositeState(false));

        private RangeLines() {
            super("unused", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES,
                    256, false, false, () -> {}, () -> {});
        }
    }
}
