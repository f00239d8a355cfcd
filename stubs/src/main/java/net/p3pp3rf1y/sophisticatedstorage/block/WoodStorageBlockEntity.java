// Stand-in for Sophisticated Storage (WoodStorageBlockEntity), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A wooden storage (barrel or chest), which can be packed up for moving. */
public class WoodStorageBlockEntity extends StorageBlockEntity {
    private boolean packed;

    public WoodStorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected WoodStorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int displayLimit, boolean fixedDisplaySlots) {
        super(type, pos, state, displayLimit, fixedDisplaySlots);
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("packed", packed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        packed = tag.getBoolean("packed");
    }
}
