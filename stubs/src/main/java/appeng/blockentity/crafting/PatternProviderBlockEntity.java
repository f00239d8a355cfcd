// Stand-in for Applied Energistics 2 (appeng.blockentity.crafting.PatternProviderBlockEntity), written for this project from the calls the mod makes; not the real code.
package appeng.blockentity.crafting;

import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.IPriorityHost;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.util.ConfigManager;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Pattern slots that accept decodable patterns, settings and a priority. */
public class PatternProviderBlockEntity extends AENetworkedBlockEntity
        implements PatternContainer, IConfigurableObject, IPriorityHost {
    public static final int PATTERN_SLOTS = 9;

    /**
     * Pattern slots, settings and priority are fields of this block entity here, whereas AE2 keeps
     * them in a PatternProviderLogic object that the block entity owns.
     */
    private final AppEngInternalInventory patterns = new AppEngInternalInventory(slot -> saveChanges(), PATTERN_SLOTS);
    private final ConfigManager configManager = new ConfigManager(this::saveChanges)
            .registerSetting(Settings.BLOCKING_MODE, YesNo.NO)
            .registerSetting(Settings.PATTERN_ACCESS_TERMINAL, YesNo.YES);
    private int priority;

    public PatternProviderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        patterns.setFilter((slot, stack) -> PatternDetailsHelper.decodePattern(stack, getLevel()) != null);
    }

    @Override
    public InternalInventory getTerminalPatternInventory() {
        return patterns;
    }

    @Override
    public IConfigManager getConfigManager() {
        return configManager;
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
