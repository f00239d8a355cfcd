// Stand-in for Sophisticated Core (SortBy), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

/** The order a storage sorts its contents in. */
public enum SortBy {
    NAME, COUNT, TAGS
}
