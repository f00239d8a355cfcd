// Stand-in for Minecraft (net.minecraft.network.protocol.Packet), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.protocol;

/** A network packet (only the type block entities return from getUpdatePacket). */
public interface Packet<T> {
}
