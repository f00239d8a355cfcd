// Stand-in for Minecraft (net.minecraft.world.inventory.AbstractContainerMenu), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: a list of slots over containers, the stack held on the cursor, and the last slot contents
 * sent to the client copy (broadcastChanges sends the slots that changed to the synchronizer).
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index >= 0 && index < slots.size();
    }

    public List<ItemStack> getItems() {
        List<ItemStack> items = new ArrayList<>();
        for (Slot slot : slots) {
            items.add(slot.getItem());
        }
        return items;
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) {
            remoteSlots.set(i, slots.get(i).getItem().copy());
        }
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, List.copyOf(remoteSlots));
        }
    }

    /** Sends every slot whose contents differ from what was last sent. */
    public void broadcastChanges() {
        // Only slots are compared and sent here; Minecraft's version also syncs the carried stack
        // and data slots.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            ItemStack sent = remoteSlots.get(i);
            if (!ItemStack.matches(sent, current)) {
                ItemStack copy = current.copy();
                remoteSlots.set(i, copy);
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, copy.copy());
                }
            }
        }
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Cursor pick-up/put-down, shift-click and throw; other click types do nothing here. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any out-of-range id, such as the -999 sent for a click outside the window, does nothing
        // here; Minecraft drops the carried stack on such a PICKUP click.
        if (!isValidSlotIndex(slotId)) {
            return;
        }
        Slot slot = getSlot(slotId);
        switch (clickType) {
            case QUICK_MOVE -> {
                if (slot.mayPickup(player)) {
                    // Called once here; Minecraft repeats quickMoveStack while it returns a stack
                    // of the item still in the slot.
                    quickMoveStack(player, slotId);
                }
            }
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
                    ItemStack taken = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                    slot.onTake(player, taken);
                    player.drop(taken, true);
                }
            }
            case PICKUP -> {
                ItemStack inSlot = slot.getItem();
                if (carried.isEmpty()) {
                    if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                        int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        ItemStack taken = slot.remove(amount);
                        slot.onTake(player, taken);
                        carried = taken;
                    }
                } else if (slot.mayPlace(carried)) {
                    if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        if (button == 0) {
                            carried = slot.safeInsert(carried);
                        } else {
                            carried.grow(slot.safeInsert(carried.split(1)).getCount());
                        }
                    } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                        slot.set(carried);
                        carried = inSlot;
                    }
                }
            }
            default -> {
            }
        }
    }

    /** Returns the cursor stack to the player when the menu closes. */
    public void removed(Player player) {
        // Runs for any player here; Minecraft does this only for a server player and drops the
        // stack for a dead or disconnected one.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            if (!carried.isEmpty()) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives every stack of the container back to the player, dropping what does not fit. */
    protected void clearContainer(Player player, Container container) {
        // Stacks always go back to the inventory here; Minecraft drops them for a dead or
        // disconnected player.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }

    /**
     * Moves the stack into the slots [start, end): first onto matching stacks, then into empty
     * slots, from the end when reverse is true. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
