// Stand-in for Minecraft (net.minecraft.client.renderer.entity.EntityRenderDispatcher), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.renderer.entity;

/** Entities are not rendered; only the shadow switch is kept. */
public final class EntityRenderDispatcher {
    private boolean renderShadow = true;

    public void setRenderShadow(boolean renderShadow) { this.renderShadow = renderShadow; }

    public boolean shouldRenderShadow() { return renderShadow; }
}
