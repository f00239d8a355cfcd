// Stand-in for Applied Energistics 2 (appeng.api.upgrades.UpgradeInventories), written for this project from the calls the mod makes; not the real code.
package appeng.api.upgrades;

import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {}

    /**
     * Upgrade slots for the device named by its item: a slot accepts one card the device takes
     * (Upgrades) while fewer than its limit are installed.
     */
    public static IUpgradeInventory forMachine(ItemLike device, int slots, Runnable changeListener) {
        return new MachineUpgrades(device, slots, changeListener);
    }

    private static final class MachineUpgrades extends AppEngInternalInventory implements IUpgradeInventory {
        private final ItemLike device;

        MachineUpgrades(ItemLike device, int slots, Runnable changeListener) {
            super(slot -> changeListener.run(), slots);
            this.device = device;
            setFilter((slot, stack) -> stack.getCount() == 1
                    && getInstalledUpgrades(stack.getItem()) - (getStackInSlot(slot).is(stack.getItem()) ? 1 : 0)
                            < getMaxInstalled(stack.getItem()));
        }

        @Override
        public int getMaxInstalled(ItemLike card) {
            return Upgrades.getMaxInstallable(card, device);
        }

        @Override
        public int getInstalledUpgrades(ItemLike card) {
            int count = 0;
            for (ItemStack stack : this) {
                if (stack.is(card.asItem())) {
                    count += stack.getCount();
                }
            }
            return count;
        }
    }
}
