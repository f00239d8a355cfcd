// Stand-in for Minecraft (net.minecraft.world.level.LevelHeightAccessor), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The vertical range blocks may be placed in: [getMinBuildHeight, getMaxBuildHeight). */
public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override public int getHeight() {
                return height;
            }

            @Override public int getMinBuildHeight() {
                return minY;
            }
        };
    }
}
