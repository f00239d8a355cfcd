// Stand-in for Applied Energistics 2 (appeng.api.parts.IPart), written for this project from the calls the mod makes; not the real code.
package appeng.api.parts;

import appeng.util.SettingsFrom;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A device mounted on one side of a cable bus. */
public interface IPart {
    IPartItem<?> getPartItem();

    /** Called by the host when the part is placed on it. */
    void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity);

    void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder);

    void importSettings(SettingsFrom mode, DataComponentMap input, Player player);
}
