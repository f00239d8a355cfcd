// Stand-in for Sophisticated Core (UpgradeSlotChangeResult), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

/** Whether an upgrade may go into (or change in) a storage. */
public record UpgradeSlotChangeResult(boolean successful) {
}
