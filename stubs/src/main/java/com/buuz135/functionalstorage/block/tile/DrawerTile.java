// Stand-in for Functional Storage (DrawerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.DrawerType;
import com.buuz135.functionalstorage.inventory.BigInventoryHandler;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An item drawer: 1, 2 or 4 slots. A slot holds the type's stacks times the storage multiplier;
 * with an iron downgrade it holds one stack.
 */
public class DrawerTile extends ControllableDrawerTile<DrawerTile> {
    private final DrawerType type;
    private final BigInventoryHandler handler;

    public DrawerTile(BasicTileBlock<DrawerTile> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state, DrawerType type) {
        super(base, entityType, pos, state, 4, 3);
        this.type = type;
        handler = new BigInventoryHandler(type.getSlots()) {
            @Override
            public int getSlotLimit(int slot) {
                if (hasUpgrade(getStorageUpgrades(), "iron_downgrade")) return 64;
                return (int) Math.min(Integer.MAX_VALUE, (long) type.getStacksPerSlot() * 64 * getStorageMultiplier());
            }

            @Override
            public void onChange() {
                markForUpdate();
            }
        };
    }

    public DrawerType getDrawerType() {
        return type;
    }

    public BigInventoryHandler getHandler() {
        return handler;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("handler", handler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        handler.deserializeNBT(registries, tag.getCompound("handler"));
    }
}
