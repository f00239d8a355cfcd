// Stand-in for Minecraft (net.minecraft.world.level.block.Rotation), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Quarter turns around the vertical axis, clockwise seen from above; values() is in quarter-turn order. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    /** Vertical directions stay as they are. */
    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }
        return switch (this) {
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
            default -> direction;
        };
    }
}
