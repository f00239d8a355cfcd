// Stand-in for Minecraft (net.minecraft.client.renderer.RenderStateShard), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

/** A named piece of render state with its setup and clear actions (never run: nothing is drawn). */
public class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_LINES_SHADER = new RenderStateShard("rendertype_lines_shader", () -> {}, () -> {});
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency", () -> {}, () -> {});
    protected static final RenderStateShard NO_DEPTH_TEST = new RenderStateShard("no_depth_test", () -> {}, () -> {});
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write", () -> {}, () -> {});
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull", () -> {}, () -> {});

    protected final String name;
    protected final Runnable setupState;
    protected final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    @Override
    public String toString() { return name; }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            super("line_width", () -> {}, () -> {});
            this.width = width;
        }

        @Override
        public String toString() { return name + "[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]"; }
    }
}
