/*
 * Drives Applied Energistics devices and add-on blocks through the configuration gadget. A
 * sneaking use copies a device's settings into the gadget, and a plain use pastes them onto
 * another block. The joined feedback keys report the outcome. Upgrade cards and patterns the paste
 * needs are paid for from a linked ME network before the player's inventory. A paste onto another
 * device family is refused, and a paste whose network withdrawal fails is undone. Each test places
 * its blocks on its own z row, so one test's blocks never touch another's.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.FuzzyMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;
import appeng.crafting.pattern.EncodedPattern;
import appeng.me.Grid;
import appeng.parts.automation.IOBusPart;

import com.almostreliable.merequester.StandIn;
import com.almostreliable.merequester.requester.RequestManager.Request;
import com.almostreliable.merequester.requester.RequesterBlockEntity;
import com.glodblock.github.extendedae.common.EAESingletons;
import com.glodblock.github.extendedae.common.parts.PartModStorageBus;

import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.pedroksl.advanced_ae.common.definitions.AAESingletons;
import net.pedroksl.advanced_ae.common.entities.QuantumCrafterEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J10, J11: AE2 devices through the configuration gadget. */
class Ae2GadgetTest {
    /**
     * Recreated before each test from the host. Its position matters, because linking and the
     * out-of-range check are measured from it.
     */
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // freshGadget puts a new configuration gadget in the player's hand, and the player then
        // stands beside the first test's blocks.
        player = host().player();
        freshGadget(player);
        player.setPos(7000, 64, 0);
    }

    /**
     * Casts whatever block entity Play.place returns. If the block produced another type, the test
     * fails with a ClassCastException.
     */
    private static <T> T place(BlockPos pos, Block block, Class<T> type) {
        return type.cast(Play.place(pos, block));
    }

    /** Right-clicks the point of the block (sneaking or not) with the main hand; returns the feedback keys shown. */
    private String use(BlockPos pos, Vec3 at, boolean sneak) {
        // All keys are joined with single spaces, so a use that reports two messages compares as
        // one string, as the out-of-range check needs.
        return String.join(" ", Play.use(player, new BlockHitResult(at, Direction.UP, pos, false), sneak));
    }

    private String use(BlockPos pos, boolean sneak) {
        // Clicks the block's centre, for full blocks where the exact hit point does not matter.
        return use(pos, Vec3.atCenterOf(pos), sneak);
    }

    @Test
    void interfaceSettingsAndCardsCopyAndPaste() {
        BlockPos from = new BlockPos(7000, 64, 0), to = new BlockPos(7002, 64, 0);
        var source = place(from, AEBlocks.INTERFACE.block(), InterfaceBlockEntity.class);
        source.setPriority(7);
        source.getConfigManager().putSetting(Settings.FUZZY_MODE, FuzzyMode.PERCENT_50);
        source.getConfig().setStack(2, new GenericStack(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 32));
        source.getUpgrades().setItemDirect(0, AEItems.FUZZY_CARD.stack());
        var target = place(to, AEBlocks.INTERFACE.block(), InterfaceBlockEntity.class);
        // A single spare fuzzy card in slot 5 pays for the card the paste installs, so the slot is
        // expected to end empty.
        player.getInventory().setItem(5, AEItems.FUZZY_CARD.stack());

        assertEquals(MESSAGE + "copied", use(from, true));
        assertEquals(MESSAGE + "pasted", use(to, false));

        assertEquals(7, target.getPriority());
        assertEquals(FuzzyMode.PERCENT_50, target.getConfigManager().getSetting(Settings.FUZZY_MODE));
        assertEquals(source.getConfig().toList(), target.getConfig().toList());
        assertEquals(1, target.getUpgrades().getInstalledUpgrades(AEItems.FUZZY_CARD));
        assertEquals(ItemStack.EMPTY, player.getInventory().getItem(5));
    }

    /**
     * A point 0.9 up inside the block, near its top face, so the click meets the part mounted on
     * the cable's UP side.
     */
    private static Vec3 top(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5);
    }

    /** A cable at the position with a new part of the item on its top side. */
    private <P> P part(BlockPos pos, Item item, Class<P> type) {
        var cable = place(pos, AEBlocks.CABLE_BUS.block(), CableBusBlockEntity.class);
        // The item is cast to an AE part item, so passing an item that is not a part fails here.
        return type.cast(cable.addPart((appeng.api.parts.IPartItem<?>) item, Direction.UP));
    }

    /** A powered grid with an access point at the position, the gadget linked to it by using it there. */
    private Grid linkedNetwork(BlockPos accessPoint, ItemStack... stored) {
        Grid grid = meGrid(accessPoint, 1000, stored);
        // The player moves 2 below and 2 north (z minus 2) of the access point before using it.
        // The move stays in effect for the rest of the test.
        player.setPos(accessPoint.getX(), accessPoint.getY() - 2, accessPoint.getZ() - 2);
        useOn(player, hit(accessPoint));
        return grid;
    }

    /**
     * Encodes iron, an empty middle slot and gold into one iron block. Arrays.asList is used
     * because List.of rejects the null slot.
     */
    private static ItemStack craftingPattern() {
        ItemStack pattern = AEItems.CRAFTING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedPattern(
                Arrays.asList(new GenericStack(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 1), null,
                        new GenericStack(AEItemKey.of(new ItemStack(Items.GOLD_INGOT)), 1)),
                List.of(new GenericStack(AEItemKey.of(new ItemStack(Items.IRON_BLOCK)), 1))));
        return pattern;
    }

    @Test
    void quantumCrafterPatternsAndSlotSettingsTakeBlankPatterns() {
        BlockPos from = new BlockPos(7000, 64, 4), to = new BlockPos(7002, 64, 4);
        var source = place(from, AAESingletons.QUANTUM_CRAFTER.block(), QuantumCrafterEntity.class);
        source.getPatternInventory().setItemDirect(0, craftingPattern());
        // Input index 1 of pattern 0 gets 5 and index 0 stays 0, matching the [0, 5] read back.
        // Toggling slot 1 leaves it disabled while slot 0 stays enabled.
        source.setStockAmount(0, 1, 5);
        source.setMaxCrafted(0, 10);
        source.toggleEnablePattern(1);
        var target = place(to, AAESingletons.QUANTUM_CRAFTER.block(), QuantumCrafterEntity.class);
        // Two blank patterns: encoding the copied pattern onto the target uses one, leaving a
        // count of 1.
        player.getInventory().setItem(3, AEItems.BLANK_PATTERN.stack(2));

        assertEquals(MESSAGE + "copied", use(from, true));
        assertEquals(MESSAGE + "pasted", use(to, false));

        assertTrue(ItemStack.isSameItemSameComponents(craftingPattern(), target.getPatternInventory().getStackInSlot(0)));
        assertEquals(List.of(0L, 5L), new ArrayList<>(target.getPatternConfigInputs(0).values()));
        assertEquals(10L, target.getPatternConfigOutput(0).getSecond());
        assertEquals(List.of(true, false), target.getEnabledPatternSlots().subList(0, 2));
        assertEquals(1, player.getInventory().getItem(3).getCount());
    }

    @Test
    void pasteLandsOnlyOnTheSameFamily() {
        BlockPos from = new BlockPos(7000, 64, 8), same = new BlockPos(7002, 64, 8), other = new BlockPos(7004, 64, 8);
        var source = part(from, EAESingletons.MOD_STORAGE_BUS.asItem(), PartModStorageBus.class);
        source.setModNameFilter("@mekanism");
        source.setPriority(3);
        var twin = part(same, EAESingletons.MOD_STORAGE_BUS.asItem(), PartModStorageBus.class);
        var bus = part(other, AEParts.IMPORT_BUS.asItem(), IOBusPart.class);

        assertEquals(MESSAGE + "copied", use(from, top(from), true));
        // The import bus belongs to another family, so the paste reports mismatch and the bus
        // keeps its IGNORE redstone setting.
        assertEquals(MESSAGE + "mismatch", use(other, top(other), false));
        assertEquals(MESSAGE + "pasted", use(same, top(same), false));

        assertEquals("@mekanism", twin.getModNameFilter());
        assertEquals(3, twin.getPriority());
        assertEquals(RedstoneMode.IGNORE, bus.getConfigManager().getSetting(Settings.REDSTONE_CONTROLLED));
    }

    @Test
    void requesterPasteRestartsItsRequests() {
        BlockPos from = new BlockPos(7000, 64, 12), to = new BlockPos(7002, 64, 12);
        var source = place(from, StandIn.REQUESTER.block(), RequesterBlockEntity.class);
        Request wanted = new Request(true, AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 64, 8, "idle");
        source.getRequestManager().set(0, wanted);
        var target = place(to, StandIn.REQUESTER.block(), RequesterBlockEntity.class);
        // The target gets a grid and a request already in a crafting state, so the paste must
        // replace a live request with the copied idle one.
        target.getMainNode().getNode().setGrid(new Grid());
        target.getRequestManager().set(0, new Request(false, null, 0, 1, "crafting"));

        assertEquals(MESSAGE + "copied", use(from, true));
        assertEquals(MESSAGE + "pasted", use(to, false));

        assertEquals(wanted, target.getRequestManager().get(0));
    }

    @Test
    void linkedNetworkFundsCardsBeforeThePlayer() {
        BlockPos from = new BlockPos(7000, 64, 16), to = new BlockPos(7002, 64, 16);
        // The network holds one speed card and the player three, and the copied bus needs two. One
        // comes from the network and one from the player, leaving 0 stored and 2 in slot 7.
        Grid grid = linkedNetwork(new BlockPos(7000, 66, 18), AEItems.SPEED_CARD.stack());
        List<Component> tooltip = new ArrayList<>();
        // Once linked, the gadget's first tooltip line carries the me_linked translation key.
        player.getMainHandItem().getItem().appendHoverText(player.getMainHandItem(), Item.TooltipContext.EMPTY,
                tooltip, TooltipFlag.NORMAL);
        assertEquals("tooltip.engineerstoolkit.configuration_gadget.me_linked",
                ((TranslatableContents) tooltip.getFirst().getContents()).getKey());
        var source = part(from, AEParts.IMPORT_BUS.asItem(), IOBusPart.class);
        source.getUpgrades().setItemDirect(0, AEItems.SPEED_CARD.stack());
        source.getUpgrades().setItemDirect(1, AEItems.SPEED_CARD.stack());
        var target = part(to, AEParts.IMPORT_BUS.asItem(), IOBusPart.class);
        player.getInventory().setItem(7, AEItems.SPEED_CARD.stack(3));

        assertEquals(MESSAGE + "copied", use(from, top(from), true));
        assertEquals(MESSAGE + "pasted", use(to, top(to), false));

        assertEquals(2, target.getUpgrades().getInstalledUpgrades(AEItems.SPEED_CARD));
        assertEquals(0, stored(grid, AEItems.SPEED_CARD.stack()));
        assertEquals(2, player.getInventory().getItem(7).getCount());
    }

    @Test
    void builderLinksAndAnOutOfRangeNetworkIsReported() {
        BlockPos from = new BlockPos(7000, 64, 20), to = new BlockPos(7002, 64, 20), point = new BlockPos(7000, 66, 22);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.MULTIBLOCK_BUILDER.get()));
        // The multiblock builder links the same way and gains the wireless link target component.
        // The gadget is then linked to the same access point on its own.
        linkedNetwork(point);
        assertTrue(player.getMainHandItem().has(AEComponents.WIRELESS_LINK_TARGET));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(EngineersToolkit.CONFIGURATION_GADGET.get()));
        linkedNetwork(point, AEItems.FUZZY_CARD.stack());
        var source = place(from, AEBlocks.INTERFACE.block(), InterfaceBlockEntity.class);
        source.getUpgrades().setItemDirect(0, AEItems.FUZZY_CARD.stack());
        var target = place(to, AEBlocks.INTERFACE.block(), InterfaceBlockEntity.class);

        assertEquals(MESSAGE + "copied", use(from, true));
        // Moving to z 60 takes the player well away from the access point at z 22. The paste
        // therefore reports the card missing and the network out of range, and installs nothing.
        player.setPos(7000, 64, 60);
        assertEquals("feedback.engineerstoolkit.missing feedback.engineerstoolkit.me_out_of_range", use(to, false));
        assertFalse(target.getUpgrades().isInstalled(AEItems.FUZZY_CARD));
    }

    @Test
    void failedNetworkWithdrawalRollsThePasteBack() {
        BlockPos from = new BlockPos(7000, 64, 24), to = new BlockPos(7002, 64, 24);
        Grid grid = linkedNetwork(new BlockPos(7000, 66, 26), AEItems.SPEED_CARD.stack(), AEItems.CAPACITY_CARD.stack());
        var source = part(from, AEParts.IMPORT_BUS.asItem(), IOBusPart.class);
        source.getUpgrades().setItemDirect(0, AEItems.SPEED_CARD.stack());
        source.getUpgrades().setItemDirect(1, AEItems.CAPACITY_CARD.stack());
        // A non-default redstone setting shows the rollback covers settings as well: the target
        // keeps IGNORE.
        source.getConfigManager().putSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.HIGH_SIGNAL);
        var target = part(to, AEParts.IMPORT_BUS.asItem(), IOBusPart.class);
        // Power for one withdrawal: both cards pass the simulation, the second extraction fails.
        grid.getEnergyService().setStoredPower(1);

        assertEquals(MESSAGE + "copied", use(from, top(from), true));
        // With the second extraction failing, the paste reports invalid. Both cards are back in
        // the network and the target has no upgrades.
        assertEquals(MESSAGE + "invalid", use(to, top(to), false));

        assertEquals(1, stored(grid, AEItems.SPEED_CARD.stack()));
        assertEquals(1, stored(grid, AEItems.CAPACITY_CARD.stack()));
        assertFalse(target.getUpgrades().iterator().hasNext());
        assertEquals(RedstoneMode.IGNORE, target.getConfigManager().getSetting(Settings.REDSTONE_CONTROLLED));
    }
}
