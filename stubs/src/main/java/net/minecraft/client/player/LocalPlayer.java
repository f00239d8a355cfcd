// Stand-in for Minecraft (net.minecraft.client.player.LocalPlayer), written for this project from the calls the mod makes; not the real code.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/** The client's player. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /**
     * Closes the open menu on the client: the player is back on its inventory menu and the screen
     * closes, whose removed() hands the menu its removed call. The server closes its copy, as the
     * container-close packet would tell it.
     */
    @Override
    public void closeContainer() {
        ServerPlayer server = PacketDistributor.getClientServerPlayer();
        if (server != null && containerMenu != inventoryMenu && server.containerMenu.containerId == containerMenu.containerId) {
            server.closeContainer();
        }
        containerMenu = inventoryMenu;
        Minecraft.getInstance().setScreen(null);
    }
}
