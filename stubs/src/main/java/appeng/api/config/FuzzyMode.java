// Stand-in for Applied Energistics 2 (appeng.api.config.FuzzyMode), written for this project from the calls the mod makes; not the real code.
package appeng.api.config;

/** How loosely a key matches stored keys; the stand-in's fuzzy search matches every variant of the same item. */
public enum FuzzyMode {
    IGNORE_ALL,
    PERCENT_99,
    PERCENT_75,
    PERCENT_50,
    PERCENT_25
}
