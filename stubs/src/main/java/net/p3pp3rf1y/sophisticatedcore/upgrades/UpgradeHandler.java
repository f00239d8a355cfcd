// Stand-in for Sophisticated Core (UpgradeHandler), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

/**
 * A storage's upgrade slots, one upgrade item each, with a wrapper per filled slot. Wrappers work on
 * the very stack held in the slot, so their setting changes are the slot's contents.
 */
public class UpgradeHandler extends InventoryHandler {
    private final IStorageWrapper storage;
    private final Map<Integer, IUpgradeWrapper> wrappers = new LinkedHashMap<>();
    private boolean renderUpgradeItems;

    public UpgradeHandler(IStorageWrapper storage, int slots, Runnable onChange) {
        super(slots, onChange);
        this.storage = storage;
    }

    public Map<Integer, IUpgradeWrapper> getSlotWrappers() {
        return wrappers;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        return slot >= 0 && slot < stacks.size() && stack.getItem() instanceof IUpgradeItem<?>;
    }

    /** Puts one item into an empty slot; returns what is left over. */
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack) || !stacks.get(slot).isEmpty()) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(1));
        return stack.getCount() == 1 ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - 1);
    }

    public void saveInventory() {
        onChange.run();
    }

    /** Marks the upgrade items to be shown on the storage again. */
    public void setRenderUpgradeItems() {
        renderUpgradeItems = true;
    }

    public boolean shouldRenderUpgradeItems() {
        return renderUpgradeItems;
    }

    /** Makes a wrapper for each slot that holds an upgrade. */
    @Override
    protected void contentsReplaced() {
        wrappers.clear();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (stacks.get(slot).getItem() instanceof IUpgradeItem<?> item) {
                wrappers.put(slot, item.getType().create(storage, stacks.get(slot), changed -> onChange.run()));
            }
        }
    }
}
