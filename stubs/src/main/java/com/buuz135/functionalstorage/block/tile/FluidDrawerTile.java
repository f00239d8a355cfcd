// Stand-in for Functional Storage (FluidDrawerTile), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.block.tile;

import com.buuz135.functionalstorage.DrawerType;
import com.buuz135.functionalstorage.fluid.BigFluidHandler;
import com.buuz135.functionalstorage.item.FSAttachments;
import com.hrznstudio.titanium.block.BasicTileBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid drawer: 1, 2 or 4 tanks of the type's buckets times the fluid storage multiplier. */
public class FluidDrawerTile extends ControllableDrawerTile<FluidDrawerTile> {
    private final DrawerType type;
    private final BigFluidHandler fluidHandler;

    public FluidDrawerTile(BasicTileBlock<FluidDrawerTile> base, BlockEntityType<?> entityType, BlockPos pos, BlockState state, DrawerType type) {
        super(base, entityType, pos, state, 4, 3);
        this.type = type;
        fluidHandler = new BigFluidHandler(type.getSlots(), baseCapacity(), this::setChanged);
    }

    private int baseCapacity() {
        return type.getStacksPerSlot() * 1000;
    }

    public DrawerType getDrawerType() {
        return type;
    }

    public BigFluidHandler getFluidHandler() {
        return fluidHandler;
    }

    /** A creative vending upgrade makes the drawer creative. */
    public boolean isCreative() {
        return hasUpgrade(getStorageUpgrades(), "creative_vending_upgrade");
    }

    @Override
    protected DataComponentType<Integer> storageModifier() {
        return FSAttachments.FLUID_STORAGE_MODIFIER;
    }

    @Override
    public void recalculateUpgrades() {
        super.recalculateUpgrades();
        fluidHandler.setCapacity((int) Math.min(Integer.MAX_VALUE, (long) (baseCapacity() * getStorageMultiplier())));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("fluidHandler", fluidHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        fluidHandler.deserializeNBT(registries, tag.getCompound("fluidHandler"));
    }
}
