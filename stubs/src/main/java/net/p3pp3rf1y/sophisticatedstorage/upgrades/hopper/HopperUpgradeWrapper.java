// Stand-in for Sophisticated Storage (HopperUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.upgrades.hopper;

import java.util.function.Consumer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Hopper upgrade: the sides it pulls from and pushes to, with input and output filters. */
public class HopperUpgradeWrapper extends UpgradeWrapperBase {
    private final FilterLogic input;
    private final FilterLogic output;

    public HopperUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int filterSlots) {
        super(storage, upgrade, onChanged);
        input = new FilterLogic(upgrade, onChanged, filterSlots, "inputFilter");
        output = new FilterLogic(upgrade, onChanged, filterSlots, "outputFilter");
    }

    public FilterLogic getInputFilterLogic() {
        return input;
    }

    public FilterLogic getOutputFilterLogic() {
        return output;
    }

    /** By default it pulls from above and pushes down. */
    public boolean isPullingFrom(Direction direction) {
        return bool("pull" + direction.name(), direction == Direction.UP);
    }

    public boolean isPushingTo(Direction direction) {
        return bool("push" + direction.name(), direction == Direction.DOWN);
    }

    public void setPullingFrom(Direction direction, boolean value) {
        setBool("pull" + direction.name(), value);
    }

    public void setPushingTo(Direction direction, boolean value) {
        setBool("push" + direction.name(), value);
    }
}
