// Stand-in for Minecraft (net.minecraft.client.Camera), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The camera's place in the world, set by the host. */
public final class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() { return position; }

    public void setPosition(Vec3 position) { this.position = position; }
}
