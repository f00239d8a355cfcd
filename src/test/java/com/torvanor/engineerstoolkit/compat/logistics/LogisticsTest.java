/*
 * Checks gadget copy and paste between Logistics Networks nodes, which are entities attached to a
 * stone block rather than block entities. A paste carries the label, channel mode, priority and
 * filters, and upgrades, while the target keeps its own network id and channel names. Upgrades go
 * only into empty slots and are paid for from a linked grid before the player's inventory. Nodes
 * owned by someone else, on someone else's network, mounted on creation or still waiting on a
 * label and upgrade sync are refused.
 */
package com.torvanor.engineerstoolkit.compat.logistics;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.UUID;

import me.almana.logisticsnetworks.StandIn;
import me.almana.logisticsnetworks.data.ChannelData;
import me.almana.logisticsnetworks.data.LogisticsNetwork;
import me.almana.logisticsnetworks.data.NetworkRegistry;
import me.almana.logisticsnetworks.entity.LogisticsNodeEntity;
import me.almana.logisticsnetworks.logic.LabelUpgradeSync;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J18: Logistics Networks node clipboard settings through the gadget. */
class LogisticsTest {
    /** A node attached to a stone block at pos. */
    private static LogisticsNodeEntity node(BlockPos pos) {
        // Flag 3 both notifies neighbours and sends the change to clients; the stone gives the
        // node a block to be attached to.
        Play.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        LogisticsNodeEntity node = new LogisticsNodeEntity(StandIn.LOGISTICS_NODE, Play.level());
        node.setAttachedPos(pos);
        // The node is spawned into the level so it is present at pos before any copy or paste
        // looks there.
        Play.level().addFreshEntity(node);
        return node;
    }

    /**
     * Only name, mode and priority vary; every channel is enabled, not whitelisted and filters
     * stone in slot 2, so the tests can check that the mode, priority and filter are carried over
     * but the name is not.
     */
    private static ChannelData channel(String name, ChannelData.Mode mode, int priority) {
        ChannelData channel = new ChannelData();
        channel.setName(name);
        channel.setEnabled(true);
        channel.setMode(mode);
        channel.setPriority(priority);
        channel.setWhitelist(false);
        channel.setFilter(2, new ItemStack(Items.STONE));
        return channel;
    }

    @Test
    void clipboardPastesKeepingTheTargetsNetworkAndChannelNames() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8300), to = from.offset(2, 0, 0);
        LogisticsNodeEntity source = node(from), target = node(to);
        source.setLabel("Ores");
        source.setChannel(4, channel("source name", ChannelData.Mode.EXPORT, 7));
        source.setUpgradeItem(0, new ItemStack(StandIn.IRON_UPGRADE));
        source.setUpgradeItem(1, new ItemStack(StandIn.GOLD_UPGRADE));
        // The source has no network, so keeping this id on the target shows the paste does not
        // overwrite the network id.
        LogisticsNetwork network = NetworkRegistry.get(Play.level()).createNetwork("Base", player.getUUID());
        target.setNetworkId(network.getId());
        target.getChannel(4).setName("target name");
        // Two iron upgrades are provided and one is used, so exactly one should be left
        // afterwards.
        player.getInventory().setItem(3, new ItemStack(StandIn.IRON_UPGRADE, 2));
        player.getInventory().setItem(4, new ItemStack(StandIn.GOLD_UPGRADE));

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, from));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, to));
        assertEquals("Ores", target.getLabel());
        assertEquals(network.getId(), target.getNetworkId());
        assertEquals("target name", target.getChannel(4).getName());
        assertEquals(ChannelData.Mode.EXPORT, target.getChannel(4).getMode());
        assertEquals(7, target.getChannel(4).getPriority());
        assertTrue(target.getChannel(4).getFilter(2).is(Items.STONE));
        assertTrue(target.getUpgradeItem(0).is(StandIn.IRON_UPGRADE) && target.getUpgradeItem(1).is(StandIn.GOLD_UPGRADE));
        assertEquals(1, player.getInventory().getItem(3).getCount());
        assertTrue(player.getInventory().getItem(4).isEmpty());
    }

    @Test
    void upgradesFillOnlyEmptySlotsAndArePaidFromTheItemSourceFirst() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8304);
        var network = Play.linkedGrid(player, from.offset(0, 2, 0));
        LogisticsNodeEntity source = node(from), target = node(from.offset(2, 0, 0));
        source.setUpgradeItem(0, new ItemStack(StandIn.IRON_UPGRADE));
        source.setUpgradeItem(1, new ItemStack(StandIn.GOLD_UPGRADE));
        source.setUpgradeItem(2, new ItemStack(StandIn.DIAMOND_UPGRADE));
        source.setUpgradeItem(3, new ItemStack(StandIn.NETHERITE_UPGRADE));
        // Slot 1 is already taken on the target, so the source's gold upgrade for that slot has
        // nowhere to go.
        target.setUpgradeItem(1, new ItemStack(StandIn.IRON_UPGRADE));
        Play.store(network, new ItemStack(StandIn.DIAMOND_UPGRADE));
        player.getInventory().setItem(5, new ItemStack(StandIn.DIAMOND_UPGRADE));

        Play.copy(player, from);
        // iron sits in slot 1 already and gold is refused there; diamond comes from the network; no netherite anywhere
        assertEquals(List.of("feedback.engineerstoolkit.blocked", "feedback.engineerstoolkit.blocked",
                "feedback.engineerstoolkit.missing"),
                Play.paste(player, from.offset(2, 0, 0)));
        // Slot 0 stays empty although it is free, so an upgrade already present elsewhere on the
        // target is not installed again.
        assertTrue(target.getUpgradeItem(0).isEmpty());
        assertTrue(target.getUpgradeItem(1).is(StandIn.IRON_UPGRADE));
        // Diamond ends up in slot 2, the same index it had on the source.
        assertTrue(target.getUpgradeItem(2).is(StandIn.DIAMOND_UPGRADE));
        assertTrue(target.getUpgradeItem(3).isEmpty());
        // The grid's diamond was used while the inventory's stayed, which shows the grid pays
        // first.
        assertEquals(0, Play.stored(network, new ItemStack(StandIn.DIAMOND_UPGRADE)));
        assertEquals(1, player.getInventory().getItem(5).getCount());
    }

    @Test
    void nodesOfOthersTheirNetworksAndBusyNodesAreRefused() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos pos = new BlockPos(8000, 64, 8308);
        LogisticsNodeEntity owned = node(pos), networked = node(pos.offset(2, 0, 0));
        LogisticsNodeEntity mounted = node(pos.offset(4, 0, 0)), pending = node(pos.offset(6, 0, 0));
        // A random UUID stands for some other player who owns this node.
        owned.setOwnerUUID(UUID.randomUUID());
        networked.setNetworkId(NetworkRegistry.get(Play.level()).createNetwork("Theirs", UUID.randomUUID()).getId());
        mounted.setMountedOnCreate(true);
        // This node is flagged as waiting on a label and upgrade sync until complete is called
        // below.
        LabelUpgradeSync.markPending(pending);

        // x takes the values 0, 2, 4 and 6, which covers all four nodes; a copy from each returns
        // only "denied".
        for (int x = 0; x <= 6; x += 2) {
            assertEquals(List.of(MESSAGE + "denied"), Play.copy(player, pos.offset(x, 0, 0)));
        }
        // Once the sync completes, the same node can be copied, so the pending refusal lasts only
        // until then.
        LabelUpgradeSync.complete(pending);
        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, pos.offset(6, 0, 0)));
    }
}
