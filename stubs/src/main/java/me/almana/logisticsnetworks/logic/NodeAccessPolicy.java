// Stand-in for Logistics Networks (me.almana.logisticsnetworks.logic.NodeAccessPolicy), written for this project from the calls the mod makes; not the real code.
package me.almana.logisticsnetworks.logic;

import java.util.UUID;
import net.minecraft.world.entity.player.Player;

/** Who may change what: something without an owner is open, else only its owner may. */
public final class NodeAccessPolicy {
    private NodeAccessPolicy() {
    }

    public static boolean canAccess(UUID owner, Player player) {
        return owner == null || owner.equals(player.getUUID());
    }
}
