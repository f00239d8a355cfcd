// Stand-in for Sophisticated Core (PrimaryMatch), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

/** What a filter compares first. */
public enum PrimaryMatch {
    ITEM, MOD, TAGS
}
