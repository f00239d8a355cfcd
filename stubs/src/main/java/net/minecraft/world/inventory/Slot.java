// Stand-in for Minecraft (net.minecraft.world.inventory.Slot), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, pointing at a slot of a container. */
public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    /** Screen position; NeoForge makes these writable so menus can lay slots out. */
    public int x;
    public int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    /** Puts as much of the stack into this slot as fits; returns what is left. */
    public ItemStack safeInsert(ItemStack stack) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int room = getMaxStackSize(stack) - (current.isEmpty() ? 0 : current.getCount());
        if (current.isEmpty()) {
            set(stack.split(Math.max(0, room)));
        } else if (ItemStack.isSameItemSameComponents(current, stack) && room > 0) {
            int moved = Math.min(room, stack.getCount());
            stack.shrink(moved);
            current.grow(moved);
            set(current);
        }
        return stack;
    }

    /** Takes up to the amount out of the slot when the player may pick it up. */
    public Optional<ItemStack> tryRemove(int amount, int limit, Player player) {
        if (!mayPickup(player) || !hasItem()) {
            return Optional.empty();
        }
        ItemStack taken = remove(Math.min(amount, limit));
        return taken.isEmpty() ? Optional.empty() : Optional.of(taken);
    }
}
