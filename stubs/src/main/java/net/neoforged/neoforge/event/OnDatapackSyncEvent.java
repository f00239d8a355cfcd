// Stand-in for NeoForge (OnDatapackSyncEvent), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

/** Posted when data is sent to one joining player, or (player null) to everyone after a reload. */
public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The joining player, or null when the sync goes to all players. */
    public ServerPlayer getPlayer() {
        return player;
    }
}
