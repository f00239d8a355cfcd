// Stand-in for Applied Energistics 2 (appeng.util.SettingsFrom), written for this project from the calls the mod makes; not the real code.
package appeng.util;

/** Why settings are exported or imported. */
public enum SettingsFrom {
    MEMORY_CARD,
    DISMANTLE_MACHINE
}
