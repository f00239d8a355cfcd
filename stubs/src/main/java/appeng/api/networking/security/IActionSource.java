// Stand-in for Applied Energistics 2 (appeng.api.networking.security.IActionSource), written for this project from the calls the mod makes; not the real code.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/** Who performs a storage operation. */
public interface IActionSource {
    Optional<Player> player();

    static IActionSource empty() {
        return Optional::empty;
    }

    static IActionSource ofPlayer(Player player) {
        return () -> Optional.of(player);
    }
}
