// Stand-in for Sophisticated Storage (LimitedBarrelBlockEntity), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A limited barrel: 1 to 4 slots, each always displayed, with count and fill level visibility. */
public class LimitedBarrelBlockEntity extends WoodStorageBlockEntity {
    private boolean showCounts = true;
    private boolean showFillLevels;

    public LimitedBarrelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, state.getBlock() instanceof StorageBlockBase block ? block.getNumberOfInventorySlots() : 1, true);
    }

    public boolean shouldShowCounts() {
        return showCounts;
    }

    public void toggleCountVisibility() {
        showCounts = !showCounts;
        setChanged();
    }

    public boolean shouldShowFillLevels() {
        return showFillLevels;
    }

    public void toggleFillLevelVisibility() {
        showFillLevels = !showFillLevels;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("showCounts", showCounts);
        tag.putBoolean("showFillLevels", showFillLevels);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        showCounts = !tag.contains("showCounts") || tag.getBoolean("showCounts");
        showFillLevels = tag.getBoolean("showFillLevels");
    }
}
