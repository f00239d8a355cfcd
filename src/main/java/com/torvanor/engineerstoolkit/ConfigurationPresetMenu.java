/*
 * Binds a menu to the configuration gadget held in one of a player's hands and applies preset
 * edits to that exact stack on the server. The hand constructor records the owner, the hand and
 * the held stack instance, then exposes that hand's inventory slot through a hidden, locked slot
 * so the item syncs to the client. The two-argument factory constructor builds an unbound menu
 * with a throwaway slot instead. edit only acts on the server for the bound owner while the menu
 * is open and stillValid holds, and it pushes the changed stack back out through both menus.
 */
package com.torvanor.engineerstoolkit;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.ConfigurationPresets;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Container for editing the configuration presets of the held gadget. */
public class ConfigurationPresetMenu extends AbstractContainerMenu {
    /**
     * A null owner marks the unbound menu built by the factory constructor; edit refuses to act on
     * it and stillValid always accepts it.
     */
    private final Player owner;
    private final InteractionHand hand;
    /**
     * This is the instance that was in the hand when the menu opened; stillValid compares it by
     * identity, so any replacement stack closes the menu, even an equal copy.
     */
    private final ItemStack boundStack;

    /** Factory used by the MenuType; not bound to a held item. */
    public ConfigurationPresetMenu(int id, Inventory inventory) {
        super(EngineersToolkit.CONFIGURATION_PRESET_MENU.get(), id);
        this.owner = null;
        this.hand = null;
        this.boundStack = ItemStack.EMPTY;
        // The unbound menu still needs a slot 0, because menus sync slots by index and gadget()
        // reads slot 0. This one-slot container gives it that slot, and it receives whatever the
        // bound menu sends for slot 0.
        addLockedSlot(new SimpleContainer(1), 0);
    }

    public ConfigurationPresetMenu(int id, Inventory inventory, InteractionHand hand) {
        super(EngineersToolkit.CONFIGURATION_PRESET_MENU.get(), id);
        this.owner = inventory.player;
        this.hand = hand;
        this.boundStack = owner.getItemInHand(hand);

        // Main hand uses the selected hotbar index; the offhand has its own index in the player
        // inventory.
        var handSlot = hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;
        addLockedSlot(inventory, handSlot);
    }

    /**
     * The slot is placed far off screen, refuses placing and pickup, and reports itself inactive.
     */
    private void addLockedSlot(Container container, int index) {
        // Tracks the held item's slot so it syncs to the client, without a visible or movable copy.
        addSlot(new Slot(container, index, -10000, -10000) {
            @Override public boolean mayPlace(ItemStack ignored) { return false; }
            @Override public boolean mayPickup(Player ignored) { return false; }
            @Override public boolean isActive() { return false; }
        });
    }

    /**
     * On the client this is the synced copy of the held gadget; on the server with a bound menu it
     * is the inventory slot of the bound hand.
     */
    public ItemStack gadget() {
        return getSlot(0).getItem();
    }

    public boolean edit(Player editor, int expectedSlot, int targetSlot, String name) {
        // The edit is rejected with no message when the menu is unbound, when running on the
        // client, when the editor is not viewing this menu, or when the bound stack has left the
        // hand.
        if (owner == null || editor.level().isClientSide() || editor.containerMenu != this || !stillValid(editor))
            return false;
        try {
            ConfigurationPresets.update(boundStack, expectedSlot, targetSlot, name);
            // The inventory is marked changed, and both this menu and the player's own inventory
            // menu broadcast, so the edited stack reaches the client through whichever menu is
            // tracking it.
            editor.getInventory().setChanged();
            broadcastChanges();
            editor.inventoryMenu.broadcastChanges();
            return true;
        } catch (ConfigurationException invalid) {
            // The exception carries its own translation key, which is shown in the action bar (the
            // true flag), and the edit reports failure.
            editor.displayClientMessage(Component.translatable(invalid.translationKey()), true);
            return false;
        }
    }

    /**
     * A bound menu stays open only while the same non-spectating player holds this exact stack
     * object in the same hand and the stack is still the gadget.
     */
    @Override public boolean stillValid(Player player) {
        return owner == null ||
                player == owner && !player.isSpectator() && player.getItemInHand(hand) == boundStack &&
                        boundStack.is(EngineersToolkit.CONFIGURATION_GADGET.get());
    }
    /**
     * Clicks are swallowed and quick-move yields nothing, so items cannot be moved in or out
     * through this menu.
     */
    @Override public void clicked(int slot, int button, ClickType clickType, Player player) {}
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
