/*
 * Checks that the gadget copies a Sophisticated Storage block's controls and pastes them, raising
 * the target's tier with tier-upgrade items where a paid path exists. The controls are lock, sort
 * order, no-sort slots, display slots and colour, and upgrade modules with their settings. Every
 * test uses the shared host player. start gives that player a gadget, and finish empties the
 * inventory and restores the position, so items and movement do not leak between tests. use
 * returns only the first feedback key, and some tests read the rest of the report from
 * GadgetFeedbackOverlay. Other tests cover paying per half of a double chest, refusals by family
 * or storage state, and rollback when the paste drifts or its item source fails to commit.
 */
package com.torvanor.engineerstoolkit.compat.sophisticatedstorage;

import static com.torvanor.engineerstoolkit.testing.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.me.Grid;

import com.torvanor.engineerstoolkit.GadgetFeedbackOverlay;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy;
import net.p3pp3rf1y.sophisticatedcore.settings.itemdisplay.ItemDisplaySettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.settings.nosort.NoSortSettingsCategory;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pump.PumpUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.voiding.VoidUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.ChestBlock;
import net.p3pp3rf1y.sophisticatedstorage.block.LimitedBarrelBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.WoodStorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.upgrades.hopper.HopperUpgradeWrapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J21: Sophisticated Storage through the configuration gadget, and the rules the paste rests on. */
class SophisticatedStorageJobTest {
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * Where the shared player stood before the test, restored by finish so a test that moves the
     * player does not shift the next one.
     */
    private Vec3 standing;

    static Item ss(String id) {
        return item("sophisticatedstorage", id);
    }

    static Block block(String id) {
        return Play.block("sophisticatedstorage", id);
    }

    @BeforeEach
    void start() {
        level = level();
        // host() supplies the same player to every test, which is why finish has to undo inventory
        // and position changes.
        player = host().player();
        standing = player.position();
        freshGadget(player);
    }

    @AfterEach
    void finish() {
        // The tier-upgrade tests leave items in slots 9 to 11, and these must not pay for a later
        // test's paste.
        player.getInventory().clearContent();
        player.setPos(standing);
    }

    private static StorageBlockEntity place(BlockPos pos, String id) {
        return Play.place(pos, block(id));
    }

    /**
     * Reads the block entity afresh, which matters after a tier upgrade because the paste replaces
     * the block and its entity.
     */
    private StorageBlockEntity storage(BlockPos pos) {
        return (StorageBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Reads the set through storage, so it reflects the entity now at pos rather than one replaced
     * by a paste.
     */
    private Set<Integer> noSort(BlockPos pos) {
        return storage(pos).getStorageWrapper().getSettingsHandler().getTypeCategory(NoSortSettingsCategory.class).getNoSortSlots();
    }

    /** A double chest facing north: the left (main) half at pos, the right half east of it. */
    private StorageBlockEntity doubleChest(BlockPos pos, String id) {
        // Both halves share the facing. Only TYPE differs, LEFT at pos and RIGHT to the east, so
        // the two blocks join into one chest.
        var state = block(id).defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
        level.setBlock(pos, state.setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        level.setBlock(pos.relative(Direction.EAST), state.setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        // Returns the left half's entity, which callers lock or inspect as the source.
        return storage(pos);
    }

    /** Uses the gadget (sneaking to copy) and returns the key of what the player was told first. */
    private String use(BlockPos pos, boolean sneak) {
        // getFirst throws NoSuchElementException if the gadget gave no feedback at all, so every
        // use in these tests is expected to report something.
        return Play.use(player, hit(pos), sneak).getFirst();
    }

    @Test
    void copiesAndPastesAStorageWithATierUpgrade() {
        BlockPos from = new BlockPos(9000, 64, 100), to = new BlockPos(9001, 64, 100);
        StorageBlockEntity source = place(from, "iron_barrel");
        place(to, "barrel");
        source.toggleLock();
        var storage = source.getStorageWrapper();
        storage.setSortBy(SortBy.COUNT);
        storage.getSettingsHandler().getTypeCategory(NoSortSettingsCategory.class).selectSlot(3);
        storage.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).selectSlot(5);
        storage.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).setColor(DyeColor.BLUE);
        // The pickup module goes into upgrade slot 0. Its filter becomes a deny list with
        // cobblestone in filter slot 2.
        storage.getUpgradeHandler().insertItem(0, new ItemStack(ss("pickup_upgrade")), false);
        var pickup = (PickupUpgradeWrapper) storage.getUpgradeHandler().getSlotWrappers().get(0);
        pickup.getFilterLogic().setAllowList(false);
        pickup.getFilterLogic().getFilterHandler().setStackInSlot(2, new ItemStack(Items.COBBLESTONE));

        assertEquals(MESSAGE + "copied", use(from, true));
        // The basic barrel needs one basic-to-iron item to reach the source's iron tier, plus one
        // pickup module. Both are spent, as the last assertion checks.
        player.getInventory().setItem(3, new ItemStack(ss("basic_to_iron_tier_upgrade")));
        player.getInventory().setItem(4, new ItemStack(ss("pickup_upgrade")));
        assertEquals(MESSAGE + "pasted", use(to, false));

        // The block itself changed, so target is read only after the paste.
        assertEquals(block("iron_barrel"), level.getBlockState(to).getBlock());
        StorageBlockEntity target = storage(to);
        var pasted = target.getStorageWrapper();
        assertTrue(target.isLocked());
        assertEquals(SortBy.COUNT, pasted.getSortBy());
        assertEquals(Set.of(3), pasted.getSettingsHandler().getTypeCategory(NoSortSettingsCategory.class).getNoSortSlots());
        assertEquals(List.of(5), pasted.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).getSlots());
        assertEquals(DyeColor.BLUE, pasted.getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class).getColor());
        var module = (PickupUpgradeWrapper) pasted.getUpgradeHandler().getSlotWrappers().get(0);
        assertFalse(module.getFilterLogic().isAllowList());
        assertEquals(Items.COBBLESTONE, module.getFilterLogic().getFilterHandler().getStackInSlot(2).getItem());
        assertTrue(player.getInventory().getItem(3).isEmpty() && player.getInventory().getItem(4).isEmpty());
    }

    @Test
    void tierRisesAlongThePathThePlayerCanPayForOrStays() {
        var gold = place(new BlockPos(9000, 64, 110), "gold_barrel");
        gold.toggleLock();
        // Slot 60 lies inside the gold barrel's slot range. The test then checks whether that
        // setting survives on targets that end up at other tiers.
        gold.getStorageWrapper().getSettingsHandler().getTypeCategory(NoSortSettingsCategory.class).selectSlot(60);
        place(new BlockPos(9001, 64, 110), "barrel");
        place(new BlockPos(9002, 64, 110), "barrel");
        // The player holds three tier items. The paste uses basic-to-copper and copper-to-gold
        // (slots 10 and 11) to reach gold. Basic-to-iron leads off that path and is left alone.
        player.getInventory().setItem(9, new ItemStack(ss("basic_to_iron_tier_upgrade")));
        player.getInventory().setItem(10, new ItemStack(ss("basic_to_copper_tier_upgrade")));
        player.getInventory().setItem(11, new ItemStack(ss("copper_to_gold_tier_upgrade")));

        assertEquals(MESSAGE + "copied", use(new BlockPos(9000, 64, 110), true));
        assertEquals(MESSAGE + "pasted", use(new BlockPos(9001, 64, 110), false));
        assertEquals(block("gold_barrel"), level.getBlockState(new BlockPos(9001, 64, 110)).getBlock());
        // The inventory handler is expected to report 81 slots after the two steps, so the block
        // was truly rebuilt at gold tier.
        assertEquals(81, storage(new BlockPos(9001, 64, 110)).getStorageWrapper().getInventoryHandler().getSlots());
        assertTrue(player.getInventory().getItem(10).isEmpty() && player.getInventory().getItem(11).isEmpty());
        assertEquals(1, player.getInventory().getItem(9).getCount());
        assertEquals(Set.of(60), noSort(new BlockPos(9001, 64, 110)));

        // No path left to pay for: the tier stays, the controls are still pasted.
        assertEquals("feedback.engineerstoolkit.storage_tier", use(new BlockPos(9002, 64, 110), false));
        assertEquals(block("barrel"), level.getBlockState(new BlockPos(9002, 64, 110)).getBlock());
        assertTrue(storage(new BlockPos(9002, 64, 110)).isLocked());
        assertEquals(Set.of(), noSort(new BlockPos(9002, 64, 110)));
        assertTrue(GadgetFeedbackOverlay.lastReport().contains(Component.translatable("feedback.engineerstoolkit.storage_slots")));
        assertEquals(1, player.getInventory().getItem(9).getCount());
    }

    @Test
    void doubleChestPaysEachStepPerHalfAndUpgradesBothHalves() {
        // The source is a locked iron double chest. Two basic pairs and one single basic chest are
        // the targets. The player holds three basic-to-iron items.
        doubleChest(new BlockPos(9000, 64, 120), "iron_chest").toggleLock();
        doubleChest(new BlockPos(9000, 64, 122), "chest");
        doubleChest(new BlockPos(9000, 64, 124), "chest");
        place(new BlockPos(9000, 64, 126), "chest");
        player.getInventory().setItem(9, new ItemStack(ss("basic_to_iron_tier_upgrade"), 3));

        // Copying from the right half still yields the whole pair's profile.
        assertEquals(MESSAGE + "copied", use(new BlockPos(9001, 64, 120), true));
        // A double-chest profile does not fit a single chest, which is refused with its own layout
        // key rather than a tier failure.
        assertEquals(MESSAGE + "sophisticated_layout_mismatch", use(new BlockPos(9000, 64, 126), false));
        // Clicking the right half upgrades the pair as one, two upgrade items for one step.
        assertEquals(MESSAGE + "pasted", use(new BlockPos(9001, 64, 122), false));
        for (BlockPos half : List.of(new BlockPos(9000, 64, 122), new BlockPos(9001, 64, 122))) {
            assertEquals(block("iron_chest"), level.getBlockState(half).getBlock());
            // Each half must keep its side after rebuilding: the half at 9000 stays LEFT and the
            // one at 9001 stays RIGHT.
            assertEquals(storage(half).getBlockPos().equals(new BlockPos(9000, 64, 122)) ? ChestType.LEFT : ChestType.RIGHT,
                    level.getBlockState(half).getValue(ChestBlock.TYPE));
        }
        assertTrue(storage(new BlockPos(9000, 64, 122)).isLocked());
        // One step for a pair costs one item per half: 3 - 2 = 1 left.
        assertEquals(1, player.getInventory().getItem(9).getCount());

        // The linked network and the player share a step: one item each.
        BlockPos point = new BlockPos(9000, 66, 128);
        ItemStack step = new ItemStack(ss("basic_to_iron_tier_upgrade"));
        // The grid is built holding the step item. Linking the access point to the held gadget
        // makes the grid an item source for the next paste.
        Grid grid = meGrid(point, 1000, step);
        assertTrue(accessPoint(point).link(player.getMainHandItem()));
        player.setPos(9000, 64, 124);
        doubleChest(new BlockPos(9000, 64, 128), "chest");
        // This pair needs two items. One comes from the grid and the last one from inventory slot
        // 9, leaving both empty.
        assertEquals(MESSAGE + "pasted", use(new BlockPos(9000, 64, 128), false));
        assertEquals(block("iron_chest"), level.getBlockState(new BlockPos(9001, 64, 128)).getBlock());
        assertEquals(0, stored(grid, step));
        assertTrue(player.getInventory().getItem(9).isEmpty());
        // The item goes back into the grid, but the link is removed, so the next paste can only
        // draw from the inventory.
        store(grid, step);
        accessPoint(point).unlink(player.getMainHandItem());

        // One item cannot pay for both halves: nothing is taken and both halves stay basic.
        player.getInventory().setItem(9, new ItemStack(ss("basic_to_iron_tier_upgrade")));
        // One item for two halves is not enough. The paste takes nothing, rather than upgrading
        // one half, and reports the tier failure.
        assertEquals("feedback.engineerstoolkit.storage_tier", use(new BlockPos(9000, 64, 124), false));
        assertEquals(block("chest"), level.getBlockState(new BlockPos(9001, 64, 124)).getBlock());
        assertEquals(1, player.getInventory().getItem(9).getCount());
    }

    @Test
    void onlyTheSameFamilyTakesAProfileAndOpenPackedOrLinkedStoragesAreRefused() {
        place(new BlockPos(9000, 64, 130), "chest");
        place(new BlockPos(9001, 64, 130), "barrel");
        place(new BlockPos(9002, 64, 130), "shulker_box");
        place(new BlockPos(9003, 64, 130), "limited_barrel_1");
        // The limited iron barrel is the source for the display checks. Its count display is
        // toggled off, its fill level on, slot 1 is rotated twice, and its z offset is set to 3.
        var limited = (LimitedBarrelBlockEntity) place(new BlockPos(9004, 64, 130), "limited_iron_barrel_2");
        limited.toggleCountVisibility();
        limited.toggleFillLevelVisibility();
        var display = limited.getStorageWrapper().getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class);
        display.rotate(1, true);
        display.rotate(1, true);
        display.setZOffset(1, 3);
        place(new BlockPos(9005, 64, 130), "limited_barrel_2");

        assertEquals(MESSAGE + "copied", use(new BlockPos(9000, 64, 130), true));
        // A chest profile is refused on a barrel and on a shulker box. Family is decided by
        // storage kind, not just by the mod.
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9001, 64, 130), false));
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9002, 64, 130), false));
        assertEquals(MESSAGE + "copied", use(new BlockPos(9004, 64, 130), true));
        // A limited barrel with a different name is also refused, while limited_barrel_2 below is
        // accepted.
        assertEquals(MESSAGE + "mismatch", use(new BlockPos(9003, 64, 130), false));
        // The inventory was cleared by finish, so no tier item can raise limited_barrel_2 to iron.
        // It reports storage_tier but still takes the display settings.
        assertEquals("feedback.engineerstoolkit.storage_tier", use(new BlockPos(9005, 64, 130), false));
        var pasted = (LimitedBarrelBlockEntity) storage(new BlockPos(9005, 64, 130));
        assertFalse(pasted.shouldShowCounts());
        assertTrue(pasted.shouldShowFillLevels());
        var shown = pasted.getStorageWrapper().getSettingsHandler().getTypeCategory(ItemDisplaySettingsCategory.class);
        // The two rotate calls on slot 1 are expected to read back as 90.
        assertEquals(90, shown.getRotation(1));
        assertEquals(3, shown.getZOffset(1));

        var open = place(new BlockPos(9000, 64, 132), "barrel");
        open.setOpen(true);
        var packed = (WoodStorageBlockEntity) place(new BlockPos(9001, 64, 132), "barrel");
        packed.setPacked(true);
        var linked = place(new BlockPos(9002, 64, 132), "barrel");
        linked.setLinkedStorage(true);
        place(new BlockPos(9003, 64, 132), "barrel").toggleLock();
        assertEquals(MESSAGE + "copied", use(new BlockPos(9003, 64, 132), true));
        // Each state is refused both ways: pasting (not sneaking) leaves the lock unset, and
        // copying (sneaking) is denied too.
        for (StorageBlockEntity refused : List.of(open, packed, linked)) {
            assertEquals(MESSAGE + "denied", use(refused.getBlockPos(), false));
            assertFalse(refused.isLocked());
            assertEquals(MESSAGE + "denied", use(refused.getBlockPos(), true));
        }
    }

    @Test
    void moduleSettingsTravelWithTheirModules() {
        BlockPos from = new BlockPos(9000, 64, 150), to = new BlockPos(9001, 64, 150);
        var upgrades = place(from, "netherite_barrel").getStorageWrapper().getUpgradeHandler();
        for (String module : List.of("hopper_upgrade", "advanced_pump_upgrade", "feeding_upgrade", "void_upgrade")) {
            // Inserting at the current wrapper count puts each module in the next free slot, so
            // hopper, pump, feeding and void end up in slots 0 to 3.
            upgrades.insertItem(upgrades.getSlotWrappers().size(), new ItemStack(ss(module)), false);
        }
        var logs = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "logs"));
        var hopper = (HopperUpgradeWrapper) upgrades.getSlotWrappers().get(0);
        hopper.setPullingFrom(Direction.UP, false);
        hopper.setPushingTo(Direction.EAST, true);
        hopper.getInputFilterLogic().setAllowList(false);
        hopper.getInputFilterLogic().addTag(logs);
        var pump = (PumpUpgradeWrapper) upgrades.getSlotWrappers().get(1);
        pump.setIsInput(false);
        pump.getFluidFilterLogic().setFluid(2, new FluidStack(Fluids.LAVA, 1000));
        var feeding = (FeedingUpgradeWrapper) upgrades.getSlotWrappers().get(2);
        feeding.setFeedAtHungerLevel(FeedingUpgradeWrapper.HungerLevel.FULL);
        feeding.setEnabled(false);
        var voiding = (VoidUpgradeWrapper) upgrades.getSlotWrappers().get(3);
        voiding.setVoidType(VoidUpgradeWrapper.VoidType.OVERFLOW);
        voiding.getFilterLogic().getFilterHandler().setStackInSlot(4, new ItemStack(Items.DIRT));
        // The target already has a void module in its slot 0. This is what the paste should reuse
        // instead of charging for another.
        var target = place(to, "netherite_barrel").getStorageWrapper().getUpgradeHandler();
        target.insertItem(0, new ItemStack(ss("void_upgrade")), false);
        // The player gets one each of the hopper, pump and feeding modules. The void module is not
        // given, because the target already has one.
        for (int slot = 0; slot < 3; slot++) player.getInventory().setItem(9 + slot, new ItemStack(upgrades.getStackInSlot(slot).getItem()));

        assertEquals(MESSAGE + "copied", use(from, true));
        assertEquals(MESSAGE + "pasted", use(to, false));
        // The void upgrade already there is reused and reconfigured; the others are paid for.
        assertTrue(player.getInventory().getItem(9).isEmpty() && player.getInventory().getItem(11).isEmpty());
        // The reused void module stays in slot 0 and the paid modules follow it in slots 1 to 3,
        // so the target's order differs from the source's.
        var pasted = (VoidUpgradeWrapper) target.getSlotWrappers().get(0);
        assertEquals(VoidUpgradeWrapper.VoidType.OVERFLOW, pasted.getVoidType());
        assertEquals(Items.DIRT, pasted.getFilterLogic().getFilterHandler().getStackInSlot(4).getItem());
        var pastedHopper = (HopperUpgradeWrapper) target.getSlotWrappers().get(1);
        assertFalse(pastedHopper.isPullingFrom(Direction.UP));
        // Down was never changed on the source and is expected to push on the target as well.
        assertTrue(pastedHopper.isPushingTo(Direction.EAST) && pastedHopper.isPushingTo(Direction.DOWN));
        assertFalse(pastedHopper.getInputFilterLogic().isAllowList());
        assertEquals(Set.of(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "logs"))), pastedHopper.getInputFilterLogic().getTagKeys());
        var pastedPump = (PumpUpgradeWrapper) target.getSlotWrappers().get(2);
        assertFalse(pastedPump.isInput());
        assertEquals(Fluids.LAVA, pastedPump.getFluidFilterLogic().getFluid(2).getFluid());
        var pastedFeeding = (FeedingUpgradeWrapper) target.getSlotWrappers().get(3);
        assertEquals(FeedingUpgradeWrapper.HungerLevel.FULL, pastedFeeding.getFeedAtHungerLevel());
        assertFalse(pastedFeeding.isEnabled());
    }

    @Test
    void driftStopsThePasteAndALateFailureRestoresTheStorageAndRefunds() throws Exception {
        BlockPos from = new BlockPos(9000, 64, 140), to = new BlockPos(9001, 64, 140);
        // The source is a locked copper barrel with a pickup module. One basic-to-copper item in
        // slot 9 pays for the target's tier step.
        StorageBlockEntity source = place(from, "copper_barrel");
        source.toggleLock();
        source.getStorageWrapper().getUpgradeHandler().insertItem(0, new ItemStack(ss("pickup_upgrade")), false);
        StorageBlockEntity target = place(to, "barrel");
        player.getInventory().setItem(9, new ItemStack(ss("basic_to_copper_tier_upgrade")));
        assertEquals(MESSAGE + "copied", use(from, true));

        // Someone changes the storage while the paste is planned: nothing is taken or applied.
        Source drifting = new Source(ss("pickup_upgrade"), () -> target.getStorageWrapper().setSortBy(SortBy.TAGS), () -> {});
        // withSource swaps in the scripted item source for the length of this use. Its rolledBack
        // flag shows the paste released what the source had reserved.
        withSource(drifting, () -> assertEquals(MESSAGE + "invalid", use(to, false)));
        assertTrue(drifting.rolledBack);
        assertEquals(block("barrel"), level.getBlockState(to).getBlock());
        assertFalse(storage(to).isLocked());
        assertEquals(1, player.getInventory().getItem(9).getCount());

        // The network fails to commit after the storage was upgraded: block, data and items come back.
        Source failing = new Source(ss("pickup_upgrade"), () -> {}, () -> { throw new IllegalStateException("network gone"); });
        // This time the planning sees no change. The throw comes only at commit, after the block
        // was already replaced, so the restore has to rebuild the old barrel.
        withSource(failing, () -> assertEquals(MESSAGE + "failed", use(to, false)));
        assertTrue(failing.rolledBack);
        assertEquals(block("barrel"), level.getBlockState(to).getBlock());
        assertFalse(storage(to).isLocked());
        // The sort order set by the drifting source stays TAGS. The restore returns the storage to
        // its state just before the failed paste, not to the state at the start of the test.
        assertEquals(SortBy.TAGS, storage(to).getStorageWrapper().getSortBy());
        assertTrue(storage(to).getStorageWrapper().getUpgradeHandler().getStackInSlot(0).isEmpty());
        assertEquals(1, player.getInventory().getItem(9).getCount());

        // With a source that commits, the same target becomes a copper barrel. The pickup module
        // comes from the source because the player holds none, and the tier item is spent.
        withSource(new Source(ss("pickup_upgrade"), () -> {}, () -> {}), () -> assertEquals(MESSAGE + "pasted", use(to, false)));
        assertEquals(block("copper_barrel"), level.getBlockState(to).getBlock());
        assertEquals(ss("pickup_upgrade"), storage(to).getStorageWrapper().getUpgradeHandler().getStackInSlot(0).getItem());
        assertTrue(player.getInventory().getItem(9).isEmpty());

        // Both halves of a double chest come back together.
        doubleChest(new BlockPos(9000, 64, 142), "copper_chest").toggleLock();
        doubleChest(new BlockPos(9000, 64, 144), "chest");
        // The pair needs one copper step per half, so both items are reserved and both must come
        // back after the failure.
        player.getInventory().setItem(10, new ItemStack(ss("basic_to_copper_tier_upgrade"), 2));
        assertEquals(MESSAGE + "copied", use(new BlockPos(9000, 64, 142), true));
        // The failing source is reused. Its rolledBack flag is already true, so only the world and
        // inventory checks below tell whether this paste was undone.
        withSource(failing, () -> assertEquals(MESSAGE + "failed", use(new BlockPos(9001, 64, 144), false)));
        for (BlockPos half : List.of(new BlockPos(9000, 64, 144), new BlockPos(9001, 64, 144))) {
            assertEquals(block("chest"), level.getBlockState(half).getBlock());
            assertFalse(storage(half).isLocked());
        }
        // The left half is expected to report 27 slots, the same as before the failed paste.
        assertEquals(27, storage(new BlockPos(9000, 64, 144)).getStorageWrapper().getInventoryHandler().getSlots());
        assertEquals(2, player.getInventory().getItem(10).getCount());
    }
}
