// Stand-in for Sophisticated Storage (StorageBlockEntity), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A storage block's data: its storage wrapper (sized from the block), the lock and the visibility
 * of lock, tier and upgrades, plus the open, linked and being-upgraded flags.
 */
public class StorageBlockEntity extends BlockEntity {
    private final StorageWrapper storageWrapper;
    private boolean locked;
    private boolean showLock = true;
    private boolean showTier = true;
    private boolean showUpgrades;
    private boolean linkedStorage;
    private boolean beingUpgraded;
    private boolean open;
    private boolean updateBlockRender;

    public StorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(type, pos, state, 4, false);
    }

    protected StorageBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int displayLimit, boolean fixedDisplaySlots) {
        super(type, pos, state);
        StorageBlockBase block = state.getBlock() instanceof StorageBlockBase base ? base : null;
        storageWrapper = new StorageWrapper(this::setChanged, block == null ? 27 : block.getNumberOfInventorySlots(),
            block == null ? 1 : block.getNumberOfUpgradeSlots(), displayLimit, fixedDisplaySlots);
    }

    public StorageWrapper getStorageWrapper() {
        return storageWrapper;
    }

    /** Grows (or shrinks, for negative numbers) the inventory and upgrade slots. */
    public void changeStorageSize(int additionalInventorySlots, int additionalUpgradeSlots) {
        storageWrapper.getInventoryHandler().setSize(storageWrapper.getInventoryHandler().getSlots() + additionalInventorySlots);
        storageWrapper.getUpgradeHandler().setSize(storageWrapper.getUpgradeHandler().getSlots() + additionalUpgradeSlots);
        setChanged();
    }

    public boolean isLocked() {
        return locked;
    }

    public void toggleLock() {
        locked = !locked;
        setChanged();
    }

    public boolean shouldShowLock() {
        return showLock;
    }

    public void toggleLockVisibility() {
        showLock = !showLock;
        setChanged();
    }

    public boolean shouldShowTier() {
        return showTier;
    }

    public void toggleTierVisiblity() {
        showTier = !showTier;
        setChanged();
    }

    public boolean shouldShowUpgrades() {
        return showUpgrades;
    }

    public void toggleUpgradesVisiblity() {
        showUpgrades = !showUpgrades;
        setChanged();
    }

    public boolean isLinkedStorage() {
        return linkedStorage;
    }

    public void setLinkedStorage(boolean linkedStorage) {
        this.linkedStorage = linkedStorage;
        setChanged();
    }

    public boolean isBeingUpgraded() {
        return beingUpgraded;
    }

    public void setBeingUpgraded(boolean beingUpgraded) {
        this.beingUpgraded = beingUpgraded;
    }

    /** Whether a player has the storage open. */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /** Asks for the block to be drawn again on clients. */
    public void setUpdateBlockRender() {
        updateBlockRender = true;
    }

    public boolean shouldUpdateBlockRender() {
        return updateBlockRender;
    }

    /** Storage controllers are not part of this stand-in, so there is none to join. */
    public void tryToAddToController() {
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("storageWrapper", storageWrapper.save(registries));
        tag.putBoolean("locked", locked);
        tag.putBoolean("showLock", showLock);
        tag.putBoolean("showTier", showTier);
        tag.putBoolean("showUpgrades", showUpgrades);
        tag.putBoolean("linkedStorage", linkedStorage);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        storageWrapper.load(tag.getCompound("storageWrapper"), registries);
        locked = tag.getBoolean("locked");
        showLock = !tag.contains("showLock") || tag.getBoolean("showLock");
        showTier = !tag.contains("showTier") || tag.getBoolean("showTier");
        showUpgrades = tag.getBoolean("showUpgrades");
        linkedStorage = tag.getBoolean("linkedStorage");
    }
}
