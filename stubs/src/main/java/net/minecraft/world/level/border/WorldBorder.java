// Stand-in for Minecraft (net.minecraft.world.level.border.WorldBorder), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre; blocks outside it cannot be changed. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double value) {
        size = value;
    }

    public double getSize() {
        return size;
    }

    public double getMinX() {
        return centerX - size / 2;
    }

    public double getMaxX() {
        return centerX + size / 2;
    }

    public double getMinZ() {
        return centerZ - size / 2;
    }

    public double getMaxZ() {
        return centerZ + size / 2;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX() && pos.getZ() + 1 > getMinZ()
            && pos.getZ() < getMaxZ();
    }
}
