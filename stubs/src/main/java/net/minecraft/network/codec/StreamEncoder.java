// Stand-in for Minecraft (net.minecraft.network.codec.StreamEncoder), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.codec;

/** Writes a value to a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
