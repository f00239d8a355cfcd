// Stand-in for Sophisticated Core (IUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.world.item.ItemStack;

/** The live view of one upgrade in a storage; its settings live in the upgrade stack. */
public interface IUpgradeWrapper {
    ItemStack getUpgradeStack();

    boolean canBeDisabled();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
