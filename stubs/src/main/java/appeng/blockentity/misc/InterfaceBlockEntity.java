// Stand-in for Applied Energistics 2 (appeng.blockentity.misc.InterfaceBlockEntity), written for this project from the calls the mod makes; not the real code.
package appeng.blockentity.misc;

import appeng.api.config.FuzzyMode;
import appeng.api.config.Settings;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.IConfigInvHost;
import appeng.helpers.IPriorityHost;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.util.ConfigManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Stocking configuration (up to 64 of a key per slot), upgrade slots, settings and a priority. */
public class InterfaceBlockEntity extends AENetworkedBlockEntity
        implements IUpgradeableObject, IConfigurableObject, IConfigInvHost, IPriorityHost {
    public static final int CONFIG_SLOTS = 9;
    public static final int UPGRADE_SLOTS = 2;

    /**
     * Upgrade slots, stocking config, settings and priority sit directly on this block entity
     * here, whereas AE2 keeps them in an InterfaceLogic object that the block entity owns.
     */
    private final IUpgradeInventory upgrades;
    private final ConfigManager configManager = new ConfigManager(this::saveChanges)
            .registerSetting(Settings.FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    private final GenericStackInv config = new GenericStackInv(this::saveChanges, CONFIG_SLOTS);
    private int priority;

    public InterfaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        upgrades = UpgradeInventories.forMachine(() -> Item.byBlock(getBlockState().getBlock()), UPGRADE_SLOTS,
                this::saveChanges);
        config.setCapacity(64);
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

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
        saveChanges();
    }
}
