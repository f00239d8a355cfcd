// Stand-in for Minecraft (net.minecraft.client.renderer.MultiBufferSource), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/** Hands out a vertex consumer per render type. */
@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    /**
     * An immediate source: each render type collects its vertices (after the pose) until endBatch
     * draws them, that is, adds them to DRAWN.
     */
    class BufferSource implements MultiBufferSource {
        /** Every vertex a batch end drew, oldest first (what reached the screen; a caller may clear it). */
        public static final List<Vector3f> DRAWN = new ArrayList<>();

        private final ByteBufferBuilder buffer;
        private final Map<RenderType, List<Vector3f>> pending = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder buffer) {
            this.buffer = buffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vector3f> vertices = pending.computeIfAbsent(type, key -> new ArrayList<>());
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) { vertices.add(new Vector3f(x, y, z)); return this; }
                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        public void endBatch(RenderType type) {
            List<Vector3f> vertices = pending.remove(type);
            if (vertices != null) DRAWN.addAll(vertices);
        }

        public void endBatch() {
            pending.values().forEach(DRAWN::addAll);
            pending.clear();
        }
    }
}
