// Stand-in for Functional Storage (StorageControllerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.item.LinkingToolItem;
import com.buuz135.functionalstorage.util.ConnectedDrawers;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A storage controller: the drawers linked to it, within its range (8 blocks times the multiplier
 * of its storage upgrades, returned by getStorageMultiplier).
 */
public class StorageControllerTile<T extends StorageControllerTile<T>> extends ControllableDrawerTile<T> {
    public static final int LINKING_RANGE = 8;
    private final ConnectedDrawers connectedDrawers = new ConnectedDrawers(this);

    public StorageControllerTile(BasicTileBlock<T> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state) {
        super(base, entityType, pos, state, 4, 0);
    }

    public ConnectedDrawers getConnectedDrawers() {
        return connectedDrawers;
    }

    @Override
    public float getStorageMultiplier() {
        return LINKING_RANGE * super.getStorageMultiplier();
    }

    /**
     * ADD links each drawer in range (unlinking it from another controller first); REMOVE unlinks
     * each drawer from this controller.
     */
    public void addConnectedDrawers(LinkingToolItem.ActionMode mode, BlockPos... positions) {
        for (BlockPos pos : positions) {
            ControllableDrawerTile<?> drawer = getLevel() != null && getLevel().getBlockEntity(pos) instanceof ControllableDrawerTile<?> found
                && found != this ? found : null;
            if (mode == LinkingToolItem.ActionMode.ADD) {
                if (drawer == null || !new AABB(getBlockPos()).inflate(getStorageMultiplier()).contains(Vec3.atCenterOf(pos))) continue;
                BlockPos previous = drawer.getControllerPos();
                if (previous != null && !previous.equals(getBlockPos())
                    && getLevel().getBlockEntity(previous) instanceof StorageControllerTile<?> other) {
                    other.addConnectedDrawers(LinkingToolItem.ActionMode.REMOVE, pos);
                }
                if (!connectedDrawers.getConnectedDrawers().contains(pos.asLong())) connectedDrawers.getConnectedDrawers().add(pos.asLong());
                drawer.setControllerPos(getBlockPos());
            } else {
                connectedDrawers.getConnectedDrawers().remove(Long.valueOf(pos.asLong()));
                if (drawer != null && getBlockPos().equals(drawer.getControllerPos())) drawer.setControllerPos(null);
            }
        }
        connectedDrawers.rebuild();
        markForUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLongArray("connectedDrawers", connectedDrawers.getConnectedDrawers().stream().mapToLong(Long::longValue).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        connectedDrawers.getConnectedDrawers().clear();
        for (long pos : tag.getLongArray("connectedDrawers")) connectedDrawers.getConnectedDrawers().add(pos);
    }
}
