// Stand-in for Sophisticated Core (AutoCookingUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.cooking;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Auto-cooking upgrade: which items to cook and which to burn. */
public class AutoCookingUpgradeWrapper extends UpgradeWrapperBase {
    private final FilterLogic input;
    private final FilterLogic fuel;

    public AutoCookingUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
        input = new FilterLogic(upgrade, onChanged, 8, "inputFilter");
        fuel = new FilterLogic(upgrade, onChanged, 4, "fuelFilter");
    }

    public FilterLogic getInputFilterLogic() {
        return input;
    }

    public FilterLogic getFuelFilterLogic() {
        return fuel;
    }
}
