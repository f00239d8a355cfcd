// Stand-in for Minecraft (com.mojang.blaze3d.vertex.VertexFormat), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.vertex;

/** A named vertex layout. */
public final class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public enum Mode { LINES, TRIANGLES, QUADS }
}
