// Stand-in for Mekanism (mekanism.api.RelativeSide), written for this project from the calls the mod makes; not the real code.
package mekanism.api;

import net.minecraft.core.Direction;

/** A side named relative to a block's facing. Arrays indexed by ordinal hold one entry per side. */
public enum RelativeSide {
    FRONT, LEFT, RIGHT, BACK, TOP, BOTTOM;

    /** The world direction of this side for a block facing {@code facing}. */
    public Direction getDirection(Direction facing) {
        Direction top = top(facing);
        // left = facing x top, so the frame is a proper rotation (no mirroring)
        Direction left = Direction.fromDelta(
                facing.getStepY() * top.getStepZ() - facing.getStepZ() * top.getStepY(),
                facing.getStepZ() * top.getStepX() - facing.getStepX() * top.getStepZ(),
                facing.getStepX() * top.getStepY() - facing.getStepY() * top.getStepX());
        return switch (this) {
            case FRONT -> facing;
            case BACK -> facing.getOpposite();
            case TOP -> top;
            case BOTTOM -> top.getOpposite();
            case LEFT -> left;
            case RIGHT -> left.getOpposite();
        };
    }

    /** The relative side that lies in world direction {@code side} for a block facing {@code facing}. */
    public static RelativeSide fromDirections(Direction facing, Direction side) {
        for (RelativeSide relative : values()) {
            if (relative.getDirection(facing) == side) return relative;
        }
        throw new IllegalStateException("No relative side for " + side);
    }

    /** Up for horizontal facings; for a block facing up or down, its top points north or south. */
    private static Direction top(Direction facing) {
        return switch (facing) {
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> Direction.UP;
        };
    }
}
