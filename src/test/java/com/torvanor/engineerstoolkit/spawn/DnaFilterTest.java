/*
 * Exercises the DNA filter item, the bulk DNA item and spawn eggs against a spawn blocker through
 * simulated player actions. A capture is done by interacting with a freshly spawned mob. A mob is
 * added by sneak-using the item on the blocker, and the filter is cleared by sneak-using it while
 * looking up at open sky. Each step is checked through the filter's stored id, its foil and
 * tooltip, the blocker's mob map and the last chat message the player received. Each test places
 * its blocker at its own coordinates, and any config switch a test flips is restored in a finally
 * block.
 */
package com.torvanor.engineerstoolkit.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J32: DNA filters capture mobs, clear, and add mobs to a blocker; bulk DNA and spawn eggs too. */
class DnaFilterTest {
    /**
     * Registry id compared against what a filter holds and used as a key in the blocker's mob map.
     */
    private static final ResourceLocation ZOMBIE = SpawnWorld.id("zombie");

    /**
     * Puts the filter in the main hand and interacts with a new mob of the given type, spawned one
     * block east of the player. The stack is changed in place, so callers read the capture result
     * back from the same ItemStack they passed in.
     */
    private static void capture(ServerPlayer player, ItemStack dna, EntityType<? extends net.minecraft.world.entity.Mob> type) {
        player.setItemInHand(InteractionHand.MAIN_HAND, dna);
        ServerPlayerGameMode.interactOn(player, SpawnWorld.mob(type, player.blockPosition().offset(1, 0, 0)),
                InteractionHand.MAIN_HAND);
    }

    /** Sneak-uses the stack while looking straight up from the position. */
    private static void sneakUseUpwards(ServerPlayer player, ItemStack stack, BlockPos at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // A pitch of -90 aims straight up, so what lies above the position decides whether a
        // sneak-use clears the filter.
        player.setXRot(-90);
        player.setShiftKeyDown(true);
        ServerPlayerGameMode.useItem(player, InteractionHand.MAIN_HAND);
    }

    private static List<Component> tooltip(ItemStack stack) {
        // Tooltip lines are built with no player and an empty context; callers only test them with
        // contains, so other lines the game adds do not affect the checks.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
    }

    @Test
    void filterCapturesAddsToTheBlockerAndClears() {
        ServerPlayer player = Play.newPlayer("Geneticist11");
        BlockPos pos = new BlockPos(11000, 70, 1100);
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(player, pos);
        ItemStack dna = new ItemStack(SpawnContent.DNA.get());
        // A blank filter has no foil and shows the blank line; both change once a mob is captured.
        assertFalse(dna.hasFoil());
        assertTrue(tooltip(dna).contains(SpawnMessages.text("dna_blank")));

        capture(player, dna, EntityType.ZOMBIE);
        assertEquals(ZOMBIE, DnaFilterItem.dna(dna));
        assertTrue(dna.hasFoil());
        assertTrue(tooltip(dna).contains(SpawnMessages.text("dna_contains", DnaFilterItem.name(ZOMBIE))));

        // Sneak-using the loaded filter on the blocker adds the captured id with a true flag, and
        // the player is told which mob was added.
        player.setShiftKeyDown(true);
        SpawnWorld.useOn(player, dna, pos);
        assertEquals(Map.of(ZOMBIE, true), blocker.settings().mobs());
        assertEquals(SpawnMessages.text("mob_added", DnaFilterItem.name(ZOMBIE)), player.messages.getLast());

        // Twenty blocks above the blocker nothing is overhead, so looking up finds open sky and
        // the filter is emptied.
        sneakUseUpwards(player, dna, pos.offset(0, 20, 0));
        assertNull(DnaFilterItem.dna(dna));
        assertEquals(SpawnMessages.text("dna_cleared"), player.messages.getLast());
    }

    @Test
    void captureAndClearingRefuseWhatTheyMustNot() {
        ServerPlayer player = Play.newPlayer("Refused11");
        BlockPos at = new BlockPos(11000, 70, 1200);
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        ItemStack dna = new ItemStack(SpawnContent.DNA.get());
        // A wither is refused as protected: the filter stays empty and the last message says why.
        capture(player, dna, EntityType.WITHER);
        assertNull(DnaFilterItem.dna(dna));
        assertEquals(SpawnMessages.text("protected_mob"), player.messages.getLast());

        // The zombie fills the filter, then the cow capture is rejected rather than replacing it,
        // with a message asking to clear first.
        capture(player, dna, EntityType.ZOMBIE);
        capture(player, dna, EntityType.COW);
        assertEquals(ZOMBIE, DnaFilterItem.dna(dna), "a loaded filter is not overwritten");
        assertEquals(SpawnMessages.text("dna_loaded_clear_first"), player.messages.getLast());

        ItemStack bulk = new ItemStack(SpawnContent.BULK_DNA.get());
        // Bulk DNA never stores an id, yet it always shows foil and carries its own help line.
        capture(player, bulk, EntityType.COW);
        assertNull(DnaFilterItem.dna(bulk), "bulk filters never capture");
        assertTrue(bulk.hasFoil());
        assertTrue(tooltip(bulk).contains(SpawnMessages.text("bulk_help")));

        // Stone three blocks above puts a solid block in the upward line of sight; flag 3 makes
        // the change update neighbours and reach clients.
        Play.host().level().setBlock(at.offset(0, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        sneakUseUpwards(player, dna, at);
        assertEquals(ZOMBIE, DnaFilterItem.dna(dna), "looking at a block does not clear");
        // Without sneaking, even from ten blocks up with nothing overhead, using the filter leaves
        // it loaded.
        player.setShiftKeyDown(false);
        player.setPos(at.getX() + 0.5, at.getY() + 10, at.getZ() + 0.5);
        ServerPlayerGameMode.useItem(player, InteractionHand.MAIN_HAND);
        assertEquals(ZOMBIE, DnaFilterItem.dna(dna), "only sneaking clears");
    }

    @Test
    void blockerImportsFollowListEggAndPermissionRules() {
        ServerPlayer player = Play.newPlayer("Importer11");
        BlockPos pos = new BlockPos(11000, 70, 1300);
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(player, pos);
        // Zombie is pre-listed with a false flag, so the import below can show that an existing
        // entry keeps its value.
        blocker.apply(blocker.settings().withMob(ZOMBIE, false));
        player.setShiftKeyDown(true);

        // A blank filter adds nothing to the blocker and answers with the blank message.
        SpawnWorld.useOn(player, new ItemStack(SpawnContent.DNA.get()), pos);
        assertEquals(SpawnMessages.text("dna_blank"), player.messages.getLast());
        ItemStack dna = new ItemStack(SpawnContent.DNA.get());
        DnaFilterItem.write(dna, ZOMBIE);
        SpawnWorld.useOn(player, dna, pos);
        assertEquals(Map.of(ZOMBIE, false), blocker.settings().mobs(), "an already listed mob keeps its flag");

        // A player who did not place the blocker is denied the egg import.
        ServerPlayer stranger = Play.newPlayer("Meddler11");
        stranger.setShiftKeyDown(true);
        SpawnWorld.useOn(stranger, new ItemStack(Items.COW_SPAWN_EGG), pos);
        assertEquals(SpawnMessages.text("denied"), stranger.messages.getLast());
        // Egg imports are switched off through config; the finally block turns them back on so
        // later steps and tests run with eggs enabled.
        SpawnBlockerConfig.SPAWN_EGGS.set(false);
        try {
            SpawnWorld.useOn(player, new ItemStack(Items.COW_SPAWN_EGG), pos);
            assertEquals(SpawnMessages.text("eggs_disabled"), player.messages.getLast());
        } finally {
            SpawnBlockerConfig.SPAWN_EGGS.set(true);
        }
        ItemStack egg = new ItemStack(Items.COW_SPAWN_EGG);
        SpawnWorld.useOn(player, egg, pos);
        assertEquals(Map.of(ZOMBIE, false, SpawnWorld.id("cow"), true), blocker.settings().mobs());
        // Importing from an egg leaves its count at 1.
        assertEquals(1, egg.getCount(), "the egg is a template, not used up");

        // Bulk import adds a set of common mobs as blocked, keeps the zombie's false flag and
        // leaves protected mobs out.
        SpawnWorld.useOn(player, new ItemStack(SpawnContent.BULK_DNA.get()), pos);
        var mobs = blocker.settings().mobs();
        for (String id : List.of("creeper", "pig", "sheep", "skeleton", "spider", "wandering_trader", "trader_llama")) {
            assertTrue(mobs.get(SpawnWorld.id(id)), id);
        }
        assertFalse(mobs.get(ZOMBIE));
        assertFalse(mobs.containsKey(SpawnWorld.id("wither")), "protected mobs are left out");
        // The message counts only new entries: zombie and cow were listed before, so if the map
        // holds nine entries afterwards it reports 7.
        assertEquals(SpawnMessages.text("bulk_added", mobs.size() - 2), player.messages.getLast());
    }
}
