// Stand-in for Applied Energistics 2 (appeng.parts.automation.IOBusPart), written for this project from the calls the mod makes; not the real code.
package appeng.parts.automation;

import appeng.api.config.FuzzyMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.parts.IPartItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.helpers.IConfigInvHost;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.parts.AEBasePart;
import appeng.util.ConfigManager;

/** An import or export bus: settings, upgrade slots and filter slots. */
public class IOBusPart extends AEBasePart implements IUpgradeableObject, IConfigurableObject, IConfigInvHost {
    public static final int UPGRADE_SLOTS = 4;
    public static final int FILTER_SLOTS = 9;

    private final IUpgradeInventory upgrades;
    private final ConfigManager configManager = new ConfigManager(this::saveChanges)
            .registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE)
            .registerSetting(Settings.FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    private final GenericStackInv config = new GenericStackInv(this::saveChanges, FILTER_SLOTS);

    /**
     * This bus only holds its settings, upgrades and filter and never moves anything, unlike AE2's
     * IOBusPart, the abstract base whose import and export buses transfer items.
     */
    public IOBusPart(IPartItem<?> partItem) {
        super(partItem);
        upgrades = UpgradeInventories.forMachine(partItem, UPGRADE_SLOTS, this::saveChanges);
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public IConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public GenericStackInv getConfig() {
        return config;
    }
}
