// Stand-in for Minecraft (net.minecraft.network.protocol.common.custom.CustomPacketPayload), written for this project from the calls the mod makes; not the real code.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod network message; its type names it. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id of a payload type. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
