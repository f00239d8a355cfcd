// Stand-in for Minecraft (com.mojang.math.Axis), written for this project from the calls the mod makes; not the real code.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion turning about it by an angle. */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
