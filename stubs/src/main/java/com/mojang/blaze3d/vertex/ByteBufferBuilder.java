// Stand-in for Minecraft (com.mojang.blaze3d.vertex.ByteBufferBuilder), written for this project from the calls the mod makes; not the real code.
package com.mojang.blaze3d.vertex;

/** Vertex memory of a given size; nothing is written to it, since nothing is drawn. */
public final class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() { return capacity; }

    @Override
    public void close() {}
}
