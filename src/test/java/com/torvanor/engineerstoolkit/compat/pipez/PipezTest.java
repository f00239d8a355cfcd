/*
 * Checks that the gadget copies a Pipez item pipe's extracting and disconnected sides, together
 * with the upgrade on the extracting side, and pastes them onto another pipe. The upgrade's
 * redstone, distribution and filter settings are stored on the upgrade stack itself. Helpers build
 * a pipe with an optional neighbouring machine, fit an upgrade onto an extracting side, and
 * configure the stack; copySource combines them into the profile every test copies. The assertions
 * show how the paste behaves. The extracting side turns to face the target's machine. An upgrade
 * of the copied tier is bought from the inventory, and a higher tier from a linked grid. An
 * already fitted higher tier is kept. Some pastes are refused, each with its own feedback key.
 */
package com.torvanor.engineerstoolkit.compat.pipez;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.testing.Play;

import de.maxhenkel.pipez.ItemFilter;
import de.maxhenkel.pipez.StandIn;
import de.maxhenkel.pipez.blocks.PipeBlock;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity.Distribution;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity.FilterMode;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity.RedstoneMode;
import de.maxhenkel.pipez.blocks.tileentity.types.PipeType;
import de.maxhenkel.pipez.items.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J16: Pipez pipe sides, upgrade tiers and per-type settings through the gadget. */
class PipezTest {
    /**
     * Every helper and test works on this one pipe block through StandIn.ITEM_PIPE.
     */
    private static final PipeBlock PIPE = StandIn.ITEM_PIPE;

    /** An item pipe with a machine (a block entity it connects to) on the given side, or none. */
    private static BlockPos pipe(BlockPos pos, Direction machine) {
        // Flag 3 makes setBlock both update neighbours and send the change to clients.
        Play.level().setBlock(pos, PIPE.defaultBlockState(), 3);
        // A Mekanism enrichment chamber serves as the connected block entity. Passing null leaves
        // the pipe with nothing to connect to.
        if (machine != null) Play.level().setBlock(pos.relative(machine), Play.block("mekanism", "enrichment_chamber")
                .defaultBlockState(), 3);
        return pos;
    }

    private static UpgradeTileEntity tile(BlockPos pos) {
        // The cast assumes the block entity at pos is this pipe's UpgradeTileEntity. Any other
        // block throws ClassCastException.
        return (UpgradeTileEntity) PIPE.getTileEntity(Play.level(), pos);
    }

    /** An extracting side holding an upgrade of the given tier. */
    private static ItemStack fit(BlockPos pos, Direction side, ItemStack upgrade) {
        PIPE.setExtracting(Play.level(), pos, side, true);
        tile(pos).setUpgradeItem(side, upgrade);
        // Returns the same stack that was fitted, so callers can compare the target's upgrade
        // against it.
        return upgrade;
    }

    /** Redstone on when powered, nearest first, a blacklist of stone. */
    private static ItemStack configured(ItemStack upgrade) {
        // Each setter writes onto the upgrade stack, so the settings travel with the item into
        // whichever side holds it.
        PipeType.ITEM.setRedstoneMode(upgrade, RedstoneMode.ON_WHEN_POWERED);
        PipeType.ITEM.setDistribution(upgrade, Distribution.NEAREST);
        PipeType.ITEM.setFilterMode(upgrade, FilterMode.BLACKLIST);
        PipeType.ITEM.setFilters(upgrade, List.of(new ItemFilter().setTarget(ResourceLocation.parse("minecraft:stone"), false)));
        return upgrade;
    }

    private static ItemStack copySource(ServerPlayer player, BlockPos pos) {
        // The source has its machine to the north, an advanced upgrade on the north extracting
        // side, and up disconnected. The paste rotates this pattern.
        pipe(pos, Direction.NORTH);
        ItemStack upgrade = fit(pos, Direction.NORTH, configured(new ItemStack(ModItems.ADVANCED_UPGRADE.get())));
        PIPE.setDisconnected(Play.level(), pos, Direction.UP, true);
        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, pos));
        return upgrade;
    }

    @Test
    void sidesAndUpgradeSettingsPasteRotatedWithAnUpgradeFromTheInventory() {
        ServerPlayer player = Play.gadgetPlayer();
        ItemStack upgrade = copySource(player, new BlockPos(8000, 64, 8100));
        // The target's machine is east, so the north extracting side should turn onto east. Up is
        // unaffected by the horizontal turn.
        BlockPos to = pipe(new BlockPos(8010, 64, 8100), Direction.EAST);
        // Two advanced upgrades are available. The paste takes one (2 - 1 = 1 left) and reports
        // "pasted_upgrades" because an item was spent.
        player.getInventory().setItem(4, new ItemStack(ModItems.ADVANCED_UPGRADE.get(), 2));

        assertEquals(List.of(MESSAGE + "pasted_upgrades"), Play.paste(player, to));
        assertTrue(PIPE.isExtracting(Play.level(), to, Direction.EAST));
        assertFalse(PIPE.isExtracting(Play.level(), to, Direction.NORTH));
        assertTrue(PIPE.isDisconnected(Play.level(), to, Direction.UP));
        // isSameItemSameComponents compares components too, so every copied setting must be
        // present on the new upgrade.
        assertTrue(ItemStack.isSameItemSameComponents(upgrade, tile(to).getUpgradeItem(Direction.EAST)));
        assertEquals(1, player.getInventory().getItem(4).getCount());
    }

    @Test
    void aHigherTierComesFromTheItemSourceOrTheExactTierFromTheInventory() {
        ServerPlayer player = Play.gadgetPlayer();
        // The grid is two blocks above the source pipe. It holds the single advanced upgrade
        // stored below.
        var network = Play.linkedGrid(player, new BlockPos(8000, 66, 8110));
        ItemStack upgrade = copySource(player, new BlockPos(8000, 64, 8110));
        ItemStack advanced = new ItemStack(ModItems.ADVANCED_UPGRADE.get());
        Play.store(network, advanced);

        // an improved upgrade is replaced by an advanced one from the network and comes back to the player
        BlockPos improved = pipe(new BlockPos(8004, 64, 8110), Direction.EAST);
        fit(improved, Direction.EAST, new ItemStack(ModItems.IMPROVED_UPGRADE.get()));
        assertEquals(List.of(MESSAGE + "pasted_upgrades"), Play.paste(player, improved));
        assertTrue(ItemStack.isSameItemSameComponents(upgrade, tile(improved).getUpgradeItem(Direction.EAST)));
        assertEquals(0, Play.stored(network, advanced));
        // The improved upgrade that was taken off is expected in inventory slot 1.
        assertTrue(player.getInventory().getItem(1).is(ModItems.IMPROVED_UPGRADE.get()));

        // an ultimate upgrade is kept and set up as copied
        BlockPos ultimate = pipe(new BlockPos(8008, 64, 8110), Direction.EAST);
        fit(ultimate, Direction.EAST, new ItemStack(ModItems.ULTIMATE_UPGRADE.get()));
        // Only "pasted", with no upgrade key, because the fitted ultimate tier is kept and only
        // reconfigured.
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, ultimate));
        assertTrue(tile(ultimate).getUpgradeItem(Direction.EAST).is(ModItems.ULTIMATE_UPGRADE.get()));
        assertEquals(Distribution.NEAREST, PipeType.ITEM.getDistribution(tile(ultimate).getUpgradeItem(Direction.EAST)));

        // an infinity upgrade in the inventory is not the exact tier: the side, which cannot hold filters, stays
        player.getInventory().setItem(6, new ItemStack(ModItems.INFINITY_UPGRADE.get()));
        BlockPos bare = pipe(new BlockPos(8012, 64, 8110), Direction.EAST);
        assertEquals(List.of("feedback.engineerstoolkit.missing", "feedback.engineerstoolkit.pipe_side"),
                Play.paste(player, bare));
        assertFalse(PIPE.isExtracting(Play.level(), bare, Direction.EAST));
        assertEquals(1, player.getInventory().getItem(6).getCount());
    }

    @Test
    void refusesExtractingWithoutAConnectionAndDroppingAFittedUpgrade() {
        ServerPlayer player = Play.gadgetPlayer();
        copySource(player, new BlockPos(8000, 64, 8120));
        player.getInventory().setItem(4, new ItemStack(ModItems.ADVANCED_UPGRADE.get()));
        // A pipe with no machine has no side the extracting setting could turn onto, so the paste
        // is refused as a whole.
        BlockPos alone = pipe(new BlockPos(8004, 64, 8120), null);
        assertEquals(List.of(MESSAGE + "pipez_needs_connection"), Play.paste(player, alone));
        assertFalse(PIPE.isExtracting(Play.level(), alone, Direction.UP));

        BlockPos fitted = pipe(new BlockPos(8008, 64, 8120), Direction.EAST);
        // A basic upgrade sits on west while the machine is east. Rotating would leave that
        // upgrade on a side that stops extracting, so the paste is refused and the player's
        // advanced upgrade stays unspent.
        fit(fitted, Direction.WEST, new ItemStack(ModItems.BASIC_UPGRADE.get()));
        assertEquals(List.of(MESSAGE + "pipez_remove_upgrade"), Play.paste(player, fitted));
        assertTrue(PIPE.isExtracting(Play.level(), fitted, Direction.WEST));
        assertFalse(PIPE.isExtracting(Play.level(), fitted, Direction.EAST));
        assertEquals(1, player.getInventory().getItem(4).getCount());
    }
}
