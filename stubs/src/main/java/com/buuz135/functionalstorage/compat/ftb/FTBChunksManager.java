// Stand-in for Functional Storage (FTBChunksManager), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.compat.ftb;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Chunk claims as drawers see them: a claimed chunk refuses players other than its owner. */
public final class FTBChunksManager {
    private static final Map<Long, UUID> CLAIMS = new ConcurrentHashMap<>();

    private FTBChunksManager() {
    }

    private static long chunk(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) | ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    /** Claims the chunk holding the position for the owner (null releases it). */
    public static void claim(BlockPos pos, UUID owner) {
        if (owner == null) CLAIMS.remove(chunk(pos));
        else CLAIMS.put(chunk(pos), owner);
    }

    public static boolean preventInteraction(BlockPos pos, Player player) {
        UUID owner = CLAIMS.get(chunk(pos));
        return owner != null && !owner.equals(player.getUUID());
    }
}
