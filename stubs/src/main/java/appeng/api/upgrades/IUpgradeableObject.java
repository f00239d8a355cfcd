// Stand-in for Applied Energistics 2 (appeng.api.upgrades.IUpgradeableObject), written for this project from the calls the mod makes; not the real code.
package appeng.api.upgrades;

public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();
}
