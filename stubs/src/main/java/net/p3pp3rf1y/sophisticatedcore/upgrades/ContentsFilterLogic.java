// Stand-in for Sophisticated Core (ContentsFilterLogic), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;

/** A filter that can also take the storage's own contents as its list. */
public class ContentsFilterLogic extends FilterLogic {
    public ContentsFilterLogic(ItemStack upgrade, Consumer<ItemStack> onChanged, int slots, String key) {
        super(upgrade, onChanged, slots, key);
    }

    public ContentsFilterType getFilterType() {
        return option("contentsFilterType", ContentsFilterType.ALLOW);
    }

    public void setDepositFilterType(ContentsFilterType type) {
        setOption("contentsFilterType", type);
    }
}
