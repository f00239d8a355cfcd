/*
 * Builds translatable components under the spawn.engineerstoolkit key prefix and shows them on a
 * player's action bar.
 */
package com.torvanor.engineerstoolkit.spawn;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Translatable action-bar messages for the spawn blocker. */
public final class SpawnMessages {
    private SpawnMessages() {}

    public static Component text(String key, Object... args) {
        return Component.translatable("spawn.engineerstoolkit." + key, args);
    }

    public static void tell(Player player, String key, Object... args) {
        // The true flag shows the text on the action bar instead of in chat.
        player.displayClientMessage(text(key, args), true);
    }
}
