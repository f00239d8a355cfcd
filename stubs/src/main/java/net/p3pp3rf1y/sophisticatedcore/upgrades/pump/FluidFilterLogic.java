// Stand-in for Sophisticated Core (FluidFilterLogic), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.pump;

import java.util.function.Consumer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.p3pp3rf1y.sophisticatedcore.upgrades.StackSettings;

/** A fluid filter: a fixed number of fluid slots. */
public class FluidFilterLogic extends StackSettings {
    private final int slots;

    public FluidFilterLogic(ItemStack upgrade, Consumer<ItemStack> onChanged, int slots, String key) {
        super(upgrade, onChanged, key);
        this.slots = slots;
    }

    public int getNumberOfFluidFilters() {
        return slots;
    }

    public FluidStack getFluid(int slot) {
        return FluidStack.parseOptional(RegistryAccess.BUILT_IN, read().getCompound("fluid" + slot));
    }

    public void setFluid(int slot, FluidStack fluid) {
        write(data -> data.put("fluid" + slot, fluid.saveOptional(RegistryAccess.BUILT_IN)));
    }
}
