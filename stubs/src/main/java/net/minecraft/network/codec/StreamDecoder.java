// Stand-in for Minecraft (net.minecraft.network.codec.StreamDecoder), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.codec;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
