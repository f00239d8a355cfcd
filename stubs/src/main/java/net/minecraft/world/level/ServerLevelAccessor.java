// Stand-in for Minecraft (net.minecraft.world.level.ServerLevelAccessor), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
