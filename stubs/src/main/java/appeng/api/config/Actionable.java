// Stand-in for Applied Energistics 2 (appeng.api.config.Actionable), written for this project from the calls the mod makes; not the real code.
package appeng.api.config;

/** Whether a storage or power operation only reports its result (SIMULATE) or really happens (MODULATE). */
public enum Actionable {
    MODULATE,
    SIMULATE
}
