/*
 * Lets a configuration gadget copy and paste the settings of a Logistics Networks node attached to
 * the clicked block. node finds the node, and mayAccess, through checked, guards every copy and
 * paste. copy saves the node's clipboard config under a single "Clipboard" key. pasteWithFeedback
 * checks that tag, charges real items for requested upgrades, applies the config and resyncs
 * channels. If any step throws, it restores the node, the player inventory and the item source.
 */
package com.torvanor.engineerstoolkit.compat.logistics;

import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.almana.logisticsnetworks.data.LogisticsNetwork;
import me.almana.logisticsnetworks.data.NetworkRegistry;
import me.almana.logisticsnetworks.data.NodeClipboardConfig;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;
import me.almana.logisticsnetworks.logic.LabelUpgradeSync;
import me.almana.logisticsnetworks.logic.NodeAccessPolicy;
import me.almana.logisticsnetworks.network.ServerPayloadHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;

public final class LogisticsAdapter implements ConfigurationAdapter {
    @Override
    public ResourceLocation id() {
        return ResourceLocation.parse("engineerstoolkit:logistics_node");
    }

    /**
     * The box is the clicked block's unit cube grown by 0.5 on every side, and only nodes whose
     * attached position equals the clicked position count. Zero matches, or more than one, yield
     * null, so an ambiguous block is treated as unsupported.
     */
    private LogisticsNodeEntity node(UseOnContext c) {
        List<LogisticsNodeEntity> nodes = c.getLevel().getEntitiesOfClass(
                LogisticsNodeEntity.class, new AABB(c.getClickedPos()).inflate(.5),
                n -> n.getAttachedPos().equals(c.getClickedPos())
        );
        return nodes.size() == 1 ? nodes.getFirst() : null;
    }

    @Override
    public boolean supports(UseOnContext c) {
        return node(c) != null;
    }

    @Override
    public boolean canPasteFrom(UseOnContext c, ResourceLocation source) {
        return supports(c);
    }

    @Override
    public boolean mayAccess(UseOnContext c) {
        LogisticsNodeEntity n = node(c);
        // Access is refused when there is no node or no player, when isMountedOnCreate is true,
        // while a label upgrade sync is pending, or when the policy rejects the player for the
        // node owner.
        if (n == null || c.getPlayer() == null || n.isMountedOnCreate()
                || LabelUpgradeSync.isPending(n)
                || !NodeAccessPolicy.canAccess(n.getOwnerUUID(), c.getPlayer())) {
            return false;
        }
        // A node with no network id, or one the registry cannot resolve, passes on node ownership
        // alone; otherwise the network owner must also allow the player. The cast requires a
        // server level.
        LogisticsNetwork network = n.getNetworkId() == null ? null : NetworkRegistry.get((ServerLevel) c.getLevel()).getNetwork(n.getNetworkId());
        return network == null || NodeAccessPolicy.canAccess(network.getOwnerUuid(), c.getPlayer());
    }

    /**
     * Throws the denied message key instead of returning null, so copy and paste stop before
     * reading or changing the node.
     */
    private LogisticsNodeEntity checked(UseOnContext c) {
        if (!mayAccess(c)) throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.denied");
        return node(c);
    }

    @Override
    public CompoundTag copy(UseOnContext c) {
        NodeClipboardConfig config = NodeClipboardConfig.fromNode(checked(c));
        // The copied data never names a network, and paste clears the target again, so the pasted
        // node stays on its own network.
        config.setNetworkTarget(null, null);
        config.stripUpgradeComponents();
        CompoundTag tag = new CompoundTag();
        tag.put("Clipboard", config.save(c.getLevel().registryAccess()));
        return tag;
    }

    @Override
    public List<String> describe(CompoundTag tag) {
        // The tag must hold exactly one key, "Clipboard", and it must be a compound; extra keys
        // also fail as invalid. The returned lines are fixed text and are not read from the tag.
        if (!tag.getAllKeys().equals(Set.of("Clipboard")) || !tag.contains("Clipboard", Tag.TAG_COMPOUND)) {
            throw ConfigurationException.invalid();
        }
        return List.of(
                "Logistics Network node",
                "All 9 channel settings and virtual filters",
                "Label and visibility",
                "Requested upgrades use real items",
                "Destination network is preserved"
        );
    }

    @Override
    public void paste(UseOnContext c, CompoundTag tag) {
        // The feedback component is discarded here.
        pasteWithFeedback(c, tag);
    }

    @Override
    public Component pasteWithFeedback(UseOnContext c, CompoundTag tag) {
        // Called only to validate the tag, before the access check.
        describe(tag);
        LogisticsNodeEntity n = checked(c);
        NodeClipboardConfig config = NodeClipboardConfig.load(
                tag.getCompound("Clipboard"), c.getLevel().registryAccess());
        if (config == null) throw ConfigurationException.invalid();
        config.setNetworkTarget(null, null);

        // These snapshots are taken before anything changes so the catch block can restore the
        // node and every inventory slot. Inventory items are split in place below, which is why
        // the copies are needed.
        CompoundTag before = n.saveNodeState();
        Inventory inv = c.getPlayer().getInventory();
        List<ItemStack> inventoryBefore = new ArrayList<>();
        for (int i = 0; i < inv.getContainerSize(); i++) inventoryBefore.add(inv.getItem(i).copy());
        UpgradeItemSource source = UpgradeItemSources.create(c);
        int missing = 0;
        // Holds the final upgrade for each of the four slots; each slot starts as a copy of the
        // node's current item.
        ItemStack[] funded = new ItemStack[4];
        try {
            // Each requested upgrade must be paid with a real item; otherwise the node keeps its current one
            for (int slot = 0; slot < 4; slot++) {
                ItemStack current = n.getUpgradeItem(slot), request = config.getUpgradeItem(slot);
                funded[slot] = current.copy();
                // An empty request, or a request for the item already in the slot, keeps the
                // current item and charges nothing.
                if (request.isEmpty() || current.is(request.getItem())) {
                    config.setUpgradeItem(slot, funded[slot]);
                    continue;
                }
                boolean elsewhere = false;
                for (int other = 0; other < 4; other++) {
                    if (other != slot && n.getUpgradeItem(other).is(request.getItem())) elsewhere = true;
                }
                // A slot already holding a different upgrade is never replaced, and neither is a
                // request whose item sits in another slot. Either case counts as missing with
                // "incompatible" feedback. Example: slot 0 holds A and the request is B, so A
                // stays and missing becomes 1.
                if (!current.isEmpty() || elsewhere) {
                    missing++;
                    GadgetFeedback.blocked(request, "incompatible");
                    config.setUpgradeItem(slot, funded[slot]);
                    continue;
                }
                ItemStack paid = ItemStack.EMPTY;
                if (source != null) {
                    // The item source is tried first: a simulated match, then extraction of
                    // exactly one item with the same components. Any other extract result throws,
                    // which rolls everything back.
                    ItemStack simulated = source.simulateMatchingItem(new ItemStack(request.getItem()));
                    if (!simulated.isEmpty()) {
                        ItemStack exact = simulated.copyWithCount(1);
                        paid = source.extract(exact);
                        if (paid.getCount() != 1 || !ItemStack.isSameItemSameComponents(paid, exact)) {
                            throw ConfigurationException.invalid();
                        }
                    }
                }
                if (paid.isEmpty()) {
                    // Falls back to the first inventory slot holding the item. The stack in hand
                    // is skipped by identity, and split(1) takes the item from the live stack.
                    for (int i = 0; i < inv.getContainerSize(); i++) {
                        if (inv.getItem(i) != c.getItemInHand() && inv.getItem(i).is(request.getItem())) {
                            paid = inv.getItem(i).split(1);
                            break;
                        }
                    }
                }
                // When nothing could pay, the slot keeps its current, empty, item and counts as
                // missing.
                if (paid.isEmpty()) {
                    missing++;
                    GadgetFeedback.missing(request);
                    config.setUpgradeItem(slot, funded[slot]);
                    continue;
                }
                funded[slot] = paid.copyWithCount(1);
                config.setUpgradeItem(slot, funded[slot]);
            }
            // On a networked node, the node's own channel names for all 9 channels replace the
            // pasted ones, so a paste never renames channels.
            if (n.getNetworkId() != null) {
                for (int i = 0; i < 9; i++) {
                    config.setChannelName(i, n.getChannel(i).getName());
                }
            }
            config.applyToNode(n);
            // Applied after applyToNode so the node ends with exactly the kept or paid items, not
            // the requested ones.
            for (int i = 0; i < 4; i++) n.setUpgradeItem(i, funded[i]);
            sync(c, n);
            // The source commits only after the node is applied and synced, so a later failure can
            // still roll it back.
            if (source != null) source.commit();
        } catch (RuntimeException ex) {
            // Restores node state, each inventory slot and the source, resyncs viewers, then
            // rethrows the same exception.
            n.loadNodeState(before);
            for (int i = 0; i < inventoryBefore.size(); i++) inv.setItem(i, inventoryBefore.get(i));
            if (source != null) source.rollback();
            sync(c, n);
            throw ex;
        } finally {
            // Runs on success and on failure, so open menus show the inventory as it ended up.
            inv.setChanged();
            c.getPlayer().inventoryMenu.broadcastChanges();
            c.getPlayer().containerMenu.broadcastChanges();
        }
        // "logistics_missing" is used when at least one requested upgrade was not applied;
        // otherwise "pasted".
        MutableComponent feedback = Component.translatable(
                "message.engineerstoolkit.configuration_gadget." + (missing > 0
                        ? "logistics_missing" : "pasted"));
        // The range note is added only when something was missing and the source reports being out
        // of range.
        return UpgradeItemSources.rangeFeedback(
                feedback,
                missing > 0 && source != null && source.isOutOfRange()
        );
    }

    /**
     * Invalidates the node's network in the registry, if it has one, then sends each of the 9
     * channels to viewers.
     */
    private void sync(UseOnContext c, LogisticsNodeEntity n) {
        NetworkRegistry registry = NetworkRegistry.get((ServerLevel) c.getLevel());
        if (n.getNetworkId() != null) registry.invalidateNetwork(n.getNetworkId());
        for (int i = 0; i < 9; i++) {
            ServerPayloadHandler.sendChannelSyncToViewers(n, i, n.getChannel(i));
        }
    }
}
