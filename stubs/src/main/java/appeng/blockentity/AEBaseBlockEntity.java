// Stand-in for Applied Energistics 2 (appeng.blockentity.AEBaseBlockEntity), written for this project from the calls the mod makes; not the real code.
package appeng.blockentity;

import appeng.helpers.MemoryCardSettings;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Base of the stand-in AE block entities: memory card export/import, save and client-update requests. */
public class AEBaseBlockEntity extends BlockEntity {
    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public DataComponentMap exportSettings(SettingsFrom mode, Player player) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        exportSettings(mode, builder, player);
        return builder.build();
    }

    /** Adds this device's settings; subclasses add their own after calling this. */
    protected void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, Player player) {
        MemoryCardSettings.export(this, builder);
    }

    /** Applies the settings in the map that this device has; subclasses read their own after calling this. */
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        MemoryCardSettings.importFrom(this, input);
        saveChanges();
    }

    public void saveChanges() {
        setChanged();
    }

    public void markForUpdate() {
        if (getLevel() != null) {
            getLevel().sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
