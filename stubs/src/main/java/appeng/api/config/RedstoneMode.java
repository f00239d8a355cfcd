// Stand-in for Applied Energistics 2 (appeng.api.config.RedstoneMode), written for this project from the calls the mod makes; not the real code.
package appeng.api.config;

public enum RedstoneMode {
    IGNORE,
    LOW_SIGNAL,
    HIGH_SIGNAL,
    SIGNAL_PULSE
}
