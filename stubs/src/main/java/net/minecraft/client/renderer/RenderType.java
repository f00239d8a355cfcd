// Stand-in for Minecraft (net.minecraft.client.renderer.RenderType), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A named render type; nothing is drawn, so only the name is kept. */
public class RenderType extends RenderStateShard {
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is dropped and the setup and clear actions do nothing, unlike
        // Minecraft, whose created type keeps that state and runs its shards when drawing.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent[" + texture + "]", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, true, () -> {}, () -> {});
    }

    public static final class CompositeState {
        private final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = List.copyOf(states);
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() { return states.toString(); }
    }

    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> states = new ArrayList<>();

        private CompositeStateBuilder add(RenderStateShard shard) {
            states.add(shard);
            return this;
        }

        /**
         * Each setter appends to one list, so calling a setter twice keeps both shards;
         * Minecraft's builder holds one slot per kind of shard.
         */
        public CompositeStateBuilder setShaderState(RenderStateShard shard) { return add(shard); }

        public CompositeStateBuilder setLineState(LineStateShard shard) { return add(shard); }

        public CompositeStateBuilder setTransparencyState(RenderStateShard shard) { return add(shard); }

        public CompositeStateBuilder setDepthTestState(RenderStateShard shard) { return add(shard); }

        public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) { return add(shard); }

        public CompositeStateBuilder setCullState(RenderStateShard shard) { return add(shard); }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(states);
        }
    }
}
