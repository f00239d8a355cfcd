// Stand-in for Minecraft (net.minecraft.client.multiplayer.ClientLevel), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a level: a client-side Level of the given dimension. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }
}
