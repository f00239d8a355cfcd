// Stand-in for Applied Energistics 2 (appeng.parts.AEBasePart), written for this project from the calls the mod makes; not the real code.
package appeng.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.helpers.MemoryCardSettings;
import appeng.util.SettingsFrom;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Base of the stand-in parts: knows its item and host, and exports/imports memory card settings. */
public class AEBasePart implements IPart {
    private final IPartItem<?> partItem;
    private IPartHost host;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    @Override
    public void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity) {
        this.host = host;
    }

    /** Asks the host to save; does nothing before the part is placed. */
    public void saveChanges() {
        if (host != null) {
            host.markForSave();
        }
    }

    public DataComponentMap exportSettings(SettingsFrom mode) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        exportSettings(mode, builder);
        return builder.build();
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        MemoryCardSettings.export(this, builder);
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        MemoryCardSettings.importFrom(this, input);
        saveChanges();
    }
}
