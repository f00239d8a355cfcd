/*
 * Fills a Mekanism machine's upgrade slots up to a recorded set of counts, drawing cards first
 * from an UpgradeItemSource and then from the player's inventory. capture records installed counts
 * by upgrade name, and validate checks such a compound. prepare only reads state and simulates
 * source extraction, turning the compound into a Plan. The Plan's install extracts from the
 * source, shrinks inventory stacks and adds upgrades. rollback restores the serialized component,
 * the inventory slots and the source, while feedback commits the source and reports counts.
 * Installed upgrades are never removed; only a shortfall below the wanted count is filled.
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mekanism.api.IConfigCardAccess;
import mekanism.api.Upgrade;
import mekanism.common.item.interfaces.IUpgradeItem;
import mekanism.common.tile.component.TileComponentUpgrade;
import mekanism.common.tile.interfaces.IUpgradeTile;
import mekanism.common.util.UpgradeUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

final class MekanismUpgradeTransfer {
    private static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";

    private MekanismUpgradeTransfer() {}

    /**
     * Returns null when the block is not an upgrade tile or does not support upgrades, and callers
     * treat that as having no upgrade slots.
     */
    private static TileComponentUpgrade component(IConfigCardAccess access) {
        return access instanceof IUpgradeTile tile && tile.supportsUpgrades() ? tile.getComponent() : null;
    }

    /**
     * Keys are each upgrade's serialized name and values its installed count. Zero counts are left
     * out, and a block without upgrades gives an empty compound.
     */
    static CompoundTag capture(IConfigCardAccess access) {
        CompoundTag result = new CompoundTag();
        TileComponentUpgrade component = component(access);
        if (component != null) {
            for (Upgrade upgrade : component.getInstalledTypes()) {
                int count = component.getUpgrades(upgrade);
                if (count > 0) result.putInt(upgrade.getSerializedName(), count);
            }
        }
        return result;
    }

    /**
     * Each present key must be a known upgrade name holding an int from 1 to that upgrade's
     * maximum. Each counted field is a real upgrade, so comparing the count with the tag size
     * rejects any unknown key.
     */
    static void validate(CompoundTag upgrades) {
        int fields = 0;
        for (Upgrade upgrade : Upgrade.values()) {
            String key = upgrade.getSerializedName();
            if (upgrades.contains(key)) {
                if (!upgrades.contains(key, Tag.TAG_INT)
                        || upgrades.getInt(key) < 1 || upgrades.getInt(key) > upgrade.getMax())
                    throw ConfigurationException.invalid();
                fields++;
            }
        }
        if (fields != upgrades.size()) throw ConfigurationException.invalid();
    }

    // Works out which upgrades come from the item source and which from the player's inventory.
    static Plan prepare(UseOnContext context, IConfigCardAccess access, CompoundTag desired) {
        validate(desired);
        TileComponentUpgrade component = component(access);
        Inventory inventory = context.getPlayer().getInventory();
        UpgradeItemSource source = UpgradeItemSources.create(context);
        List<Removal> removals = new ArrayList<>();
        Map<Upgrade, Integer> additions = new EnumMap<>(Upgrade.class);
        Map<Upgrade, Integer> networkAdditions = new EnumMap<>(Upgrade.class);
        int missing = 0;
        boolean outOfRange = false;
        for (Upgrade upgrade : Upgrade.values()) {
            // getInt gives 0 for an upgrade missing from the compound, so that upgrade is skipped.
            int wanted = desired.getInt(upgrade.getSerializedName());
            if (wanted == 0) continue;
            // An upgrade the machine cannot take counts fully as missing and is reported as
            // blocked.
            if (component == null || !component.supports(upgrade)) {
                missing += wanted;
                GadgetFeedback.blocked(upgradeItem(upgrade), "incompatible");
                continue;
            }
            // Only the shortfall is sought, so a machine already at or above the wanted count
            // needs nothing. Example: wanted 4 with 1 installed gives needed 3. If the source can
            // supply 1 and the inventory holds 1 matching card, remaining ends at 1, the addition
            // is 2 and 1 is missing.
            int needed = Math.max(0, wanted - component.getUpgrades(upgrade));
            // This extraction is only simulated; install does the real one.
            int fromNetwork = source == null ? 0
                    : source.simulate(upgradeItem(upgrade).copyWithCount(needed)).getCount();
            int remaining = needed - fromNetwork;
            if (fromNetwork > 0) networkAdditions.put(upgrade, fromNetwork);
            for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack.isEmpty() || !(stack.getItem() instanceof IUpgradeItem item)
                        || item.getUpgradeType(stack) != upgrade) continue;
                int count = Math.min(stack.getCount(), remaining);
                // The stack copy lets install detect a slot that changed between planning and
                // installing.
                removals.add(new Removal(slot, count, stack.copy()));
                remaining -= count;
            }
            // needed minus remaining is the amount the source and the inventory together cover.
            if (needed > remaining) additions.put(upgrade, needed - remaining);
            missing += remaining;
            if (remaining > 0) {
                GadgetFeedback.missing(upgradeItem(upgrade));
                outOfRange |= source != null && source.isOutOfRange();
            }
        }
        // The serialized component is kept only when something will be installed. additions is
        // always empty when the component is null, so component is never dereferenced as null
        // here.
        CompoundTag original = additions.isEmpty() ? null
                : component.serialize(context.getLevel().registryAccess()).copy();
        return new Plan(context, component, removals, additions, networkAdditions, source,
                original, missing, outOfRange);
    }

    private static ItemStack upgradeItem(Upgrade upgrade) {
        return UpgradeUtils.getStack(upgrade);
    }

    /**
     * One planned partial take from an inventory slot, together with a copy of that slot's stack
     * as it was.
     */
    private record Removal(int slot, int count, ItemStack original) {}

    /**
     * Holds one prepared transfer. started records whether the machine or the inventory has been
     * changed, which decides how much rollback must undo.
     */
    static final class Plan {
        private final UseOnContext context;
        private final TileComponentUpgrade component;
        private final List<Removal> removals;
        private final Map<Upgrade, Integer> additions;
        private final Map<Upgrade, Integer> networkAdditions;
        private final UpgradeItemSource source;
        private final CompoundTag original;
        private final int missing;
        private final boolean outOfRange;
        private boolean started;

        private Plan(UseOnContext context, TileComponentUpgrade component,
                List<Removal> removals, Map<Upgrade, Integer> additions,
                Map<Upgrade, Integer> networkAdditions, UpgradeItemSource source,
                CompoundTag original, int missing, boolean outOfRange) {
            this.context = context;
            this.component = component;
            this.removals = removals;
            this.additions = additions;
            this.networkAdditions = networkAdditions;
            this.source = source;
            this.original = original;
            this.missing = missing;
            this.outOfRange = outOfRange;
        }

        /**
         * Does nothing when no upgrade is to be added; networkAdditions is then empty as well,
         * because any amount taken from the source also creates an addition. Slots are re-checked
         * and the source extracted before started is set, so a failure at that stage needs only
         * the source rolled back.
         */
        void install() {
            if (additions.isEmpty()) return;
            Inventory inventory = context.getPlayer().getInventory();
            for (Removal removal : removals)
                if (!ItemStack.matches(inventory.getItem(removal.slot()), removal.original()))
                    throw ConfigurationException.invalid();
            for (var entry : networkAdditions.entrySet()) {
                ItemStack pulled = source.extract(upgradeItem(entry.getKey())
                        .copyWithCount(entry.getValue()));
                // An extraction shorter than the simulated amount fails the install.
                if (pulled.getCount() != entry.getValue().intValue()) throw ConfigurationException.invalid();
            }
            started = true;
            for (Removal removal : removals) inventory.getItem(removal.slot()).shrink(removal.count());
            for (var addition : additions.entrySet()) {
                // addUpgrades must accept the full count. Otherwise the install fails, and
                // rollback restores the serialized component.
                if (component.addUpgrades(addition.getKey(), addition.getValue()) != addition.getValue())
                    throw ConfigurationException.invalid();
            }
            syncInventory();
        }

        /**
         * Before started is set, only the source is undone. Afterwards, the component, the removed
         * stacks and the inventory view are restored first. Clearing started means a second call
         * rolls back only the source.
         */
        void rollback() {
            if (!started) {
                if (source != null) source.rollback();
                return;
            }
            component.deserialize(original.copy(), context.getLevel().registryAccess());
            Inventory inventory = context.getPlayer().getInventory();
            for (Removal removal : removals) inventory.setItem(removal.slot(), removal.original().copy());
            syncInventory();
            started = false;
            if (source != null) source.rollback();
        }

        /**
         * Marks the inventory changed and broadcasts both the player inventory menu and any other
         * open menu, so the shrunk or restored stacks are sent out.
         */
        private void syncInventory() {
            Player player = context.getPlayer();
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
            if (player.containerMenu != player.inventoryMenu) player.containerMenu.broadcastChanges();
        }

        /**
         * Commits the source's extractions, the counterpart of the source rollback. installed is
         * the sum of the planned additions. missing also counts unsupported upgrades, and
         * rangeFeedback adds the out-of-range note.
         */
        Component feedback() {
            if (source != null) source.commit();
            int installed = additions.values().stream().mapToInt(Integer::intValue).sum();
            if (missing > 0)
                return UpgradeItemSources.rangeFeedback(Component.translatable(
                        MESSAGE + "pasted_missing_upgrades", installed, missing), outOfRange);
            if (installed > 0) return Component.translatable(MESSAGE + "pasted_upgrades", installed);
            return Component.translatable(MESSAGE + "pasted");
        }
    }
}
