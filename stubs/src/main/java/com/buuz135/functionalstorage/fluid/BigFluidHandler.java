// Stand-in for Functional Storage (BigFluidHandler), written for this project from the calls the mod makes; not the real code.
package com.buuz135.functionalstorage.fluid;

import java.util.Arrays;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A fluid drawer's tanks, one per slot, sharing one capacity, each with a lock filter. Saved as
 * {"<slot>": {Fluid: <fluid>}, Capacity: <int>, Locked<slot>: <filter fluid>}.
 */
public class BigFluidHandler {
    private final FluidStack[] fluids;
    private final FluidStack[] filters;
    private final Runnable onChange;
    private int capacity;

    public BigFluidHandler(int slots, int capacity, Runnable onChange) {
        fluids = new FluidStack[slots];
        filters = new FluidStack[slots];
        Arrays.fill(fluids, FluidStack.EMPTY);
        Arrays.fill(filters, FluidStack.EMPTY);
        this.capacity = capacity;
        this.onChange = onChange;
    }

    public int getTanks() {
        return fluids.length;
    }

    public FluidStack getFluidInTank(int tank) {
        return fluids[tank];
    }

    /**
     * Sets a tank outright, with no check against the capacity or the lock filter. This stub has
     * no fill or drain, whereas the mod's handler implements NeoForge's IFluidHandler, which fills
     * and drains through those methods.
     */
    public void setFluidInTank(int tank, FluidStack fluid) {
        fluids[tank] = fluid;
        onChange.run();
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /** The lock filters, one per tank (EMPTY where none). */
    public FluidStack[] getFilterStack() {
        return filters;
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
        CompoundTag tag = new CompoundTag();
        for (int tank = 0; tank < fluids.length; tank++) {
            CompoundTag slot = new CompoundTag();
            slot.put("Fluid", fluids[tank].saveOptional(registries));
            tag.put(Integer.toString(tank), slot);
            tag.put("Locked" + tank, FluidStack.OPTIONAL_CODEC.encodeStart(ops, filters[tank]).getOrThrow());
        }
        tag.putInt("Capacity", capacity);
        return tag;
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
        for (int tank = 0; tank < fluids.length; tank++) {
            fluids[tank] = FluidStack.parseOptional(registries, tag.getCompound(Integer.toString(tank)).getCompound("Fluid"));
            Tag filter = tag.get("Locked" + tank);
            filters[tank] = filter == null ? FluidStack.EMPTY : FluidStack.OPTIONAL_CODEC.parse(ops, filter).result().orElse(FluidStack.EMPTY);
        }
        if (tag.contains("Capacity")) capacity = tag.getInt("Capacity");
        onChange.run();
    }
}
