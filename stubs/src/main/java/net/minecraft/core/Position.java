// Stand-in for Minecraft (net.minecraft.core.Position), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core;

/** A point with double coordinates (Vec3 implements it). */
public interface Position {
    double x();

    double y();

    double z();
}
