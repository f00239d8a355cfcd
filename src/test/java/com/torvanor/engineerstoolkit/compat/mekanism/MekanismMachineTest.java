/*
 * Checks gadget copy and paste between Mekanism machines. The machine's configuration tag is read,
 * edited and written back through getConfigurationData and setConfigurationData, and whole tags
 * are compared to show that a paste carried everything or left the target unchanged. Upgrades are
 * topped up to the copied count from a linked grid, then from the inventory, and anything the
 * machine cannot take is reported rather than applied. Pasting onto an incompatible machine
 * returns "mismatch", a machine owned by someone else returns "denied", and a setting the target
 * refuses rolls the whole paste back.
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import static com.torvanor.engineerstoolkit.testing.Play.MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import com.torvanor.engineerstoolkit.testing.Play;

import mekanism.api.Upgrade;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.util.UpgradeUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J14: Mekanism machine settings and upgrades through the gadget. */
class MekanismMachineTest {
    /**
     * Places a Mekanism block by its registry path and returns its block entity typed as a
     * Mekanism machine.
     */
    static TileEntityMekanism place(BlockPos pos, String id) {
        return Play.place(pos, Play.block("mekanism", id));
    }

    /**
     * Used both to build edited settings and to compare two machines' full configuration.
     */
    private static CompoundTag data(TileEntityMekanism machine) {
        return machine.getConfigurationData(Play.level().registryAccess(), null);
    }

    /** Items: input on front, output on left, both on top, auto-eject on; redstone "low". */
    private static void configure(TileEntityMekanism machine) {
        CompoundTag data = data(machine);
        data.getCompound("component_config").putIntArray("config3", new int[] {1, 4, 0, 0, 7, 0});
        data.getCompound("component_config").putBoolean("eject3", true);
        data.putInt("control_type", 2);
        // The edited tag is written back so the machine itself holds the new sides, eject flag and
        // control type.
        machine.setConfigurationData(Play.level().registryAccess(), null, data);
    }

    @Test
    void copiesSettingsAndTopsUpUpgradesFromTheInventory() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8000), to = from.offset(2, 0, 0);
        TileEntityMekanism source = place(from, "enrichment_chamber"), target = place(to, "enrichment_chamber");
        configure(source);
        source.getComponent().addUpgrades(Upgrade.SPEED, 2);
        // Three speed upgrades are offered for the two the source has, so one should be left
        // afterwards.
        player.getInventory().setItem(5, UpgradeUtils.getStack(Upgrade.SPEED).copyWithCount(3));

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, from));
        // The key "pasted_upgrades" appears when upgrades were installed; the next test pastes
        // with no upgrades and gets plain "pasted".
        assertEquals(List.of(MESSAGE + "pasted_upgrades"), Play.paste(player, to));
        // Comparing whole tags shows that every configured value came across, not just the edited
        // ones.
        assertEquals(data(source), data(target));
        assertEquals(2, target.getComponent().getUpgrades(Upgrade.SPEED));
        assertEquals(1, player.getInventory().getItem(5).getCount());
    }

    @Test
    void pastesOnlyOntoTheSameOrAConfigCompatibleMachineItMayAccess() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos basic = new BlockPos(8000, 64, 8004);
        // The source is a basic factory and the target an advanced one, so a paste across tiers is
        // accepted.
        TileEntityMekanism factory = place(basic, "basic_enriching_factory");
        TileEntityMekanism advanced = place(basic.offset(2, 0, 0), "advanced_enriching_factory");
        place(basic.offset(4, 0, 0), "enrichment_chamber");
        place(basic.offset(6, 0, 0), "chemical_injection_chamber");
        configure(factory);
        CompoundTag sorting = data(factory);
        // Sorting is a factory setting, so a correct paste onto the advanced factory has to carry
        // it too.
        sorting.putBoolean("sorting", true);
        factory.setConfigurationData(Play.level().registryAccess(), null, sorting);

        assertEquals(List.of(MESSAGE + "copied"), Play.copy(player, basic));
        assertEquals(List.of(MESSAGE + "pasted"), Play.paste(player, basic.offset(2, 0, 0)));
        assertEquals(data(factory), data(advanced));
        // The two chambers are different machine kinds from the factory, and each paste onto them
        // returns only "mismatch".
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, basic.offset(4, 0, 0)));
        assertEquals(List.of(MESSAGE + "mismatch"), Play.paste(player, basic.offset(6, 0, 0)));

        // Giving the target another owner turns both paste and copy into "denied".
        advanced.setOwnerUUID(UUID.randomUUID());
        assertEquals(List.of(MESSAGE + "denied"), Play.paste(player, basic.offset(2, 0, 0)));
        assertEquals(List.of(MESSAGE + "denied"), Play.copy(player, basic.offset(2, 0, 0)));
    }

    @Test
    void upgradesComeFromTheItemSourceThenTheInventoryUpToWhatIsWanted() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8008), to = from.offset(2, 0, 0);
        var network = Play.linkedGrid(player, from.offset(0, 2, 0));
        TileEntityMekanism source = place(from, "enrichment_chamber"), target = place(to, "enrichment_chamber");
        source.getComponent().addUpgrades(Upgrade.SPEED, 5);
        target.getComponent().addUpgrades(Upgrade.SPEED, 1);
        // The source has no energy upgrades; the target's three stay in place, so a paste does not
        // remove upgrades that are not asked for.
        target.getComponent().addUpgrades(Upgrade.ENERGY, 3);
        Play.store(network, UpgradeUtils.getStack(Upgrade.SPEED).copyWithCount(2));
        player.getInventory().setItem(7, UpgradeUtils.getStack(Upgrade.SPEED).copyWithCount(1));
        // The muffling upgrade is not requested, so it must be left in the inventory.
        player.getInventory().setItem(8, UpgradeUtils.getStack(Upgrade.MUFFLING).copyWithCount(1));
        Play.copy(player, from);
        // a profile asking for an upgrade the chamber cannot take
        Play.editStored(player, settings -> settings.getCompound("RequestedUpgrades").putInt("chemical", 1));

        // 4 speed wanted on top of 1: 2 from the network, 1 from the inventory, 1 missing
        assertEquals(List.of("feedback.engineerstoolkit.missing", "feedback.engineerstoolkit.blocked"),
                Play.paste(player, to));
        assertEquals(4, target.getComponent().getUpgrades(Upgrade.SPEED));
        assertEquals(3, target.getComponent().getUpgrades(Upgrade.ENERGY));
        // The grid's two and the inventory's one are all used, which gives 1 + 2 + 1 = 4 on the
        // target.
        assertEquals(0, Play.stored(network, UpgradeUtils.getStack(Upgrade.SPEED)));
        assertEquals(0, player.getInventory().getItem(7).getCount());
        assertEquals(1, player.getInventory().getItem(8).getCount());
    }

    @Test
    void aSettingTheMachineDoesNotTakeRollsThePasteBack() {
        ServerPlayer player = Play.gadgetPlayer();
        BlockPos from = new BlockPos(8000, 64, 8012), to = from.offset(2, 0, 0);
        TileEntityMekanism source = place(from, "enrichment_chamber"), target = place(to, "enrichment_chamber");
        configure(source);
        source.getComponent().addUpgrades(Upgrade.SPEED, 1);
        player.getInventory().setItem(3, UpgradeUtils.getStack(Upgrade.SPEED));
        Play.copy(player, from);
        // "Input 1" on the back: the chamber keeps its old mode there
        Play.editStored(player, settings -> settings.getCompound("component_config")
                .putIntArray("config3", new int[] {1, 4, 0, 2, 7, 0}));
        // A snapshot taken before the paste, used to show that nothing on the target changed.
        CompoundTag before = data(target);

        assertEquals(List.of(MESSAGE + "invalid"), Play.paste(player, to));
        assertEquals(before, data(target));
        // The rollback also covers upgrades: none is installed and the inventory's speed upgrade
        // is not spent.
        assertEquals(0, target.getComponent().getUpgrades(Upgrade.SPEED));
        assertEquals(1, player.getInventory().getItem(3).getCount());
    }
}
