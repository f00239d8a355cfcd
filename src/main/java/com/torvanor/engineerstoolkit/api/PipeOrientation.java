/*
 * Validates arguments, then hands rotation of a six-entry per-side settings array between two
 * facings to the compat PipeOrientation.
 */
package com.torvanor.engineerstoolkit.api;

import java.util.Objects;

import net.minecraft.core.Direction;

/** Helper for adapters whose setting directly references a pipe side. */
public final class PipeOrientation {
    private PipeOrientation() {
    }

    public static int[] rotate(int[] sides, Direction source, Direction destination) {
        // A null or wrong-length array fails here with IllegalArgumentException; null directions
        // fail with a NullPointerException naming the argument.
        if (sides == null || sides.length != 6) {
            throw new IllegalArgumentException("Expected six side settings");
        }
        return com.torvanor.engineerstoolkit.compat.PipeOrientation.rotate(
                sides,
                Objects.requireNonNull(source, "source"),
                Objects.requireNonNull(destination, "destination"));
    }
}
