// Stand-in for Sophisticated Core (ContentsFilterType), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

/** How a contents filter decides: its list allows, its list blocks, or the storage's contents allow. */
public enum ContentsFilterType {
    ALLOW, BLOCK, STORAGE
}
