// Stand-in for Applied Energistics 2 (appeng.api.config.Settings), written for this project from the calls the mod makes; not the real code.
package appeng.api.config;

/** The settings the stand-in devices offer. */
public final class Settings {
    private Settings() {}

    public static final Setting<RedstoneMode> REDSTONE_CONTROLLED = new Setting<>("redstone_controlled", RedstoneMode.class);
    public static final Setting<FuzzyMode> FUZZY_MODE = new Setting<>("fuzzy_mode", FuzzyMode.class);
    public static final Setting<YesNo> BLOCKING_MODE = new Setting<>("blocking_mode", YesNo.class);
    public static final Setting<YesNo> PATTERN_ACCESS_TERMINAL = new Setting<>("pattern_access_terminal", YesNo.class);
}
