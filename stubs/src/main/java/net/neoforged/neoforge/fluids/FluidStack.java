// Stand-in for NeoForge (FluidStack), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (in millibuckets) of one fluid. Saved as {id: "<fluid id>", amount: <int>}; empty saves as {}. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);
    /** Reads and writes the same tag as save/parseOptional; empty stacks included. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = Codec.compound(FluidStack::saveTag, FluidStack::read);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) throw new IllegalStateException("Can't modify the empty stack");
        this.amount = amount;
    }

    public void grow(int added) {
        setAmount(amount + added);
    }

    public void shrink(int removed) {
        setAmount(amount - removed);
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, newAmount);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    /** This stand-in keeps no data components, so the fluids alone decide. */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return isSameFluid(first, second);
    }

    public static boolean matches(FluidStack first, FluidStack second) {
        return first.getAmount() == second.getAmount() && isSameFluidSameComponents(first, second);
    }

    public Tag save(HolderLookup.Provider provider) {
        return saveTag();
    }

    public Tag saveOptional(HolderLookup.Provider provider) {
        return saveTag();
    }

    private CompoundTag saveTag() {
        CompoundTag tag = new CompoundTag();
        if (!isEmpty()) {
            tag.putString("id", BuiltInRegistries.FLUID.getKey(fluid).toString());
            tag.putInt("amount", amount);
        }
        return tag;
    }

    /** Reads what save wrote; a missing or unknown id, or a non-positive amount, gives EMPTY. */
    public static FluidStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        return read(tag);
    }

    private static FluidStack read(CompoundTag tag) {
        if (!tag.contains("id", Tag.TAG_STRING)) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Fluid fluid = id == null || !BuiltInRegistries.FLUID.containsKey(id) ? null : BuiltInRegistries.FLUID.get(id);
        int amount = tag.getInt("amount");
        return fluid == null || amount <= 0 ? EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidStack[empty]" : "FluidStack[" + amount + " " + BuiltInRegistries.FLUID.getKey(fluid) + "]";
    }
}
