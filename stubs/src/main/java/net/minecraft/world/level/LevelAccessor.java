// Stand-in for Minecraft (net.minecraft.world.level.LevelAccessor), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level's blocks. */
public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RegistryAccess registryAccess();

    MinecraftServer getServer();
}
