// Stand-in for Sophisticated Core (PumpUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.pump;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Pump upgrade: direction, what it interacts with, and a fluid filter. */
public class PumpUpgradeWrapper extends UpgradeWrapperBase {
    private final FluidFilterLogic fluidFilter;

    public PumpUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int fluidSlots) {
        super(storage, upgrade, onChanged);
        fluidFilter = new FluidFilterLogic(upgrade, onChanged, fluidSlots, "fluidFilter");
    }

    public FluidFilterLogic getFluidFilterLogic() {
        return fluidFilter;
    }

    public boolean isInput() {
        return bool("input", true);
    }

    public void setIsInput(boolean value) {
        setBool("input", value);
    }

    public boolean shouldInteractWithHand() {
        return bool("interactWithHand", true);
    }

    public void setInteractWithHand(boolean value) {
        setBool("interactWithHand", value);
    }

    public boolean shouldInteractWithWorld() {
        return bool("interactWithWorld", false);
    }

    public void setInteractWithWorld(boolean value) {
        setBool("interactWithWorld", value);
    }

    public boolean shouldInteractWithFluidHandlers() {
        return bool("interactWithFluidHandlers", false);
    }

    public void setInteractWithFluidHandlers(boolean value) {
        setBool("interactWithFluidHandlers", value);
    }
}
