// Stand-in for Mob Grinding Utils (mob_grinding_utils.config.ServerConfig), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server settings; values start at their defaults. */
public final class ServerConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec.IntValue MASHER_MAX_UPGRADES =
            BUILDER.defineInRange("masherMaxUpgrades", 10, 0, 64);
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ServerConfig() {
    }
}
