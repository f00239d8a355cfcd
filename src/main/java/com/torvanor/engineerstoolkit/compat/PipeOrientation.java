/*
 * Remaps a six-entry per-side array, indexed by Direction ordinal, from one facing to another by
 * building a frame of facing, back, up, down, right and left for each facing and carrying each
 * entry to the matching position in the new frame.
 */
package com.torvanor.engineerstoolkit.compat;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

public final class PipeOrientation {
    private PipeOrientation() {}

    public static int[] rotate(int[] sides, Direction source, Direction destination) {
        Direction[] from = frame(source), to = frame(destination);
        int[] rotated = new int[6];
        for (int index = 0; index < from.length; index++) {
            rotated[to[index].ordinal()] = sides[from[index].ordinal()];
        }
        return rotated;
    }

    private static Direction[] frame(Direction facing) {
        // Up cannot be parallel to facing, because the cross product would then be zero. For
        // NORTH, NORTH × UP gives (1,0,0), which is EAST, so rotating from NORTH to EAST moves
        // sides[NORTH] into EAST and sides[EAST] into SOUTH.
        Direction up = facing == Direction.UP ? Direction.NORTH : facing == Direction.DOWN ? Direction.SOUTH : Direction.UP;
        Vec3i rightVector = facing.getNormal().cross(up.getNormal());
        Direction right = Direction.fromDelta(rightVector.getX(), rightVector.getY(), rightVector.getZ());
        return new Direction[] {facing, facing.getOpposite(), up, up.getOpposite(), right, right.getOpposite()};
    }
}
