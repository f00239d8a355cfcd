// Stand-in for DataFixerUpper (com.mojang.serialization.MapCodec), written for this project from the calls the mod makes; not the real code.
package com.mojang.serialization;

import java.util.function.Supplier;

/** A codec for a value kept among the fields of a map; here only the type blocks return from codec(). */
public final class MapCodec<A> {
    private final Supplier<A> factory;

    private MapCodec(Supplier<A> factory) {
        this.factory = factory;
    }

    /** A codec that always decodes to the value the supplier makes. */
    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(() -> value);
    }

    @Override
    public String toString() {
        return "MapCodec[" + factory + "]";
    }
}
