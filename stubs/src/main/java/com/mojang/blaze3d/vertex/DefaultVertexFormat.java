// Stand-in for Minecraft (com.mojang.blaze3d.vertex.DefaultVertexFormat), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");

    private DefaultVertexFormat() {}
}
