/*
 * Checks that a spawn blocker stops natural spawns only for mobs listed with a true flag, only at
 * positions inside its configured area, and only while its redstone mode lets it act.
 * SpawnWorld.spawns is the probe throughout, where true means the spawn goes through. Further
 * tests cover the cases that are never blocked: bosses, configured exclusions, types and mobs
 * protected through SpawnBlockerApi, Mob Grinding Utils dirt spawns, non-natural spawn types, and
 * blocking switched off. They also cover the blocker's trader counters and the API's own
 * shouldBlockNaturalSpawn query. Each test uses its own z coordinate so blockers do not overlap,
 * and every config value changed is put back in a finally block.
 */
package com.torvanor.engineerstoolkit.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvanor.engineerstoolkit.api.SpawnBlockerApi;
import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Redstone;
import com.torvanor.engineerstoolkit.spawn.SpawnSettings.Shape;
import com.torvanor.engineerstoolkit.testing.Play;

import java.util.List;
import java.util.Map;

import mob_grinding_utils.events.DirtSpawnEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/** J33: listed, blocked mobs inside an active blocker's area do not spawn naturally; everything else does. */
class NaturalSpawnBlockingTest {
    /**
     * Registry id for zombie, the key used in most mob maps built here.
     */
    private static final ResourceLocation ZOMBIE = SpawnWorld.id("zombie");

    /** A blocker placed by a fresh player, then set (as a confirm would) to a cube of radius 3. */
    private static SpawnBlockerBlockEntity blocker(BlockPos pos, Redstone redstone,
            Map<ResourceLocation, Boolean> mobs) {
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(Play.newPlayer("Keeper11"), pos);
        // Replaces the placement defaults; the height span -64 to 319 covers the overworld's build
        // height, so the cube's radius alone bounds it.
        blocker.apply(new SpawnSettings(Shape.CUBE, 3, -64, 319, redstone, mobs));
        return blocker;
    }

    @Test
    void capturedMobIsNoLongerSpawnedInsideTheArea() {
        var host = Play.host();
        ServerPlayer player = Play.newPlayer("Hunter11");
        BlockPos pos = new BlockPos(11000, 70, 200);
        SpawnBlockerBlockEntity blocker = SpawnWorld.place(player, pos);

        ItemStack dna = new ItemStack(SpawnContent.DNA.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, dna);
        // The zombie is captured two blocks east of the blocker with a fresh filter, then
        // sneak-used on the blocker to list it.
        ServerPlayerGameMode.interactOn(player, SpawnWorld.mob(EntityType.ZOMBIE, pos.offset(2, 0, 0)),
                InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(true);
        SpawnWorld.useOn(player, dna, pos);

        assertEquals(Map.of(ZOMBIE, true), blocker.settings().mobs());
        // The blocker's default area reaches 20 blocks out and 5 down but not 33 blocks east; a
        // pig is not listed, so it spawns right beside the blocker.
        assertFalse(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(20, -5, 20)));
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(33, 0, 0)), "outside the area");
        assertTrue(SpawnWorld.spawns(EntityType.PIG, pos.offset(1, 0, 0)), "not listed");

        var level = host.level();
        // The block entity is saved with full metadata before removal so it can be rebuilt from
        // the tag with the same settings.
        var saved = blocker.saveWithFullMetadata(level.registryAccess());
        var state = level.getBlockState(pos);
        level.removeBlock(pos, false);
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(1, 0, 0)), "a removed blocker stops blocking");
        level.setBlock(pos, state, 3);
        // Replaces whatever block entity setBlock left at the position with the one loaded from
        // the saved tag, restoring the zombie entry.
        level.setBlockEntity(BlockEntity.loadStatic(pos, state, saved, level.registryAccess()));
        assertFalse(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(1, 0, 0)), "a reloaded blocker blocks again");
    }

    @Test
    void areaShapesAndListFlagsDecideWhatIsBlocked() {
        BlockPos pos = new BlockPos(11000, 70, 300);
        var blocker = blocker(pos, Redstone.IGNORE, Map.of(ZOMBIE, true));
        // Cube of radius 3: the corner (3,3,-3) is inside on every axis, while (0,4,0) is one
        // block past the top.
        assertFalse(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(3, 3, -3)), "cube corner");
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(0, 4, 0)));

        blocker.apply(blocker.settings().geometry(Shape.SPHERE, 3, -64, 319, blocker.getLevel()));
        // Sphere of radius 3: (2,2,2) has squared distance 12, over 9, so it is outside; (0,-3,0)
        // is exactly 3 away and inside.
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(2, 2, 2)), "outside the sphere");
        assertFalse(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(0, -3, 0)));

        blocker.apply(blocker.settings().geometry(Shape.CYLINDER, 3, 0, 90, blocker.getLevel()));
        // Cylinder heights 0 to 90 are world y, not offsets: 70 - 70 = y 0 is inside, 70 + 21 = y
        // 91 is above the top, and (3,_,1) has horizontal squared distance 10, over 9.
        assertFalse(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(2, -70, 2)), "cylinder heights are absolute");
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(0, 21, 0)), "above the top");
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos.offset(3, 0, 1)), "outside the circle");

        // Flipping the flag to false keeps the zombie listed but lets it spawn.
        blocker.apply(blocker.settings().withMob(ZOMBIE, false));
        assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, pos), "listed but allowed");
    }

    @Test
    void redstoneModeDecidesWhenTheBlockerActs() {
        var level = Play.host().level();
        BlockPos pos = new BlockPos(11000, 70, 400);
        // The starting mode is overwritten on each pass of the loop below.
        var blocker = blocker(pos, Redstone.DISABLE_WHEN_POWERED, Map.of(ZOMBIE, true));
        BlockPos inside = pos.offset(1, 0, 0);
        for (var mode : Redstone.values()) {
            blocker.apply(blocker.settings().redstone(mode));
            for (boolean powered : new boolean[] {false, true}) {
                // The signal is set on the block below the blocker, either full strength 15 or
                // none.
                level.setSignal(pos.offset(0, -1, 0), powered ? 15 : 0);
                // The blocker acts in IGNORE mode, or when being in ENABLE_WHEN_POWERED matches
                // the power state. For example, with DISABLE_WHEN_POWERED and power on, false ==
                // true gives false, so it does not act and the zombie spawns.
                boolean acts = mode == Redstone.IGNORE
                        || (mode == Redstone.ENABLE_WHEN_POWERED) == powered;
                assertEquals(!acts, SpawnWorld.spawns(EntityType.ZOMBIE, inside), mode + " powered " + powered);
            }
        }
    }

    @Test
    void protectedDirtAndNonNaturalSpawnsAreNeverBlocked() {
        BlockPos pos = new BlockPos(11000, 70, 500);
        BlockPos inside = pos.offset(1, 0, 0);
        var evokerId = SpawnWorld.id("evoker");
        // Registers a monster type under the evoker id, built from Mob::new, only when the
        // registry lacks that id. The unchecked cast is needed because the registry returns a
        // wildcard type.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(evokerId)) {
            BuiltInRegistries.ENTITY_TYPE.register(evokerId, new EntityType<>(Mob::new, MobCategory.MONSTER, 0.6F, 1.95F));
        }
        @SuppressWarnings("unchecked")
        EntityType<Mob> evoker = (EntityType<Mob>) BuiltInRegistries.ENTITY_TYPE.get(evokerId);
        var creeper = SpawnWorld.id("creeper");
        var wither = SpawnWorld.id("wither");
        // All four mobs are listed with a true flag, so any spawn allowed below comes from an
        // exception, not from the list.
        blocker(pos, Redstone.IGNORE,
                Map.of(ZOMBIE, true, creeper, true, wither, true, evokerId, true));

        // The wither is listed yet spawns while boss protection is on; with protection off it is
        // blocked.
        assertTrue(SpawnWorld.spawns(EntityType.WITHER, inside), "bosses are protected");
        SpawnBlockerConfig.BOSS_PROTECTION.set(false);
        try {
            assertFalse(SpawnWorld.spawns(EntityType.WITHER, inside));
        } finally {
            SpawnBlockerConfig.BOSS_PROTECTION.set(true);
        }
        assertFalse(SpawnWorld.spawns(EntityType.CREEPER, inside));
        // An exclusion is given as a full id string and lets the listed creeper through.
        SpawnBlockerConfig.EXCLUSIONS.set(List.of("minecraft:creeper"));
        try {
            assertTrue(SpawnWorld.spawns(EntityType.CREEPER, inside), "excluded id");
        } finally {
            SpawnBlockerConfig.EXCLUSIONS.set(List.of());
        }
        assertFalse(SpawnWorld.spawns(evoker, inside));
        // The evoker is blocked until its type is registered as protected through the API.
        SpawnBlockerApi.registerProtectedType(evokerId);
        assertTrue(SpawnWorld.spawns(evoker, inside), "protected through the API");

        Mob marked = SpawnWorld.mob(EntityType.ZOMBIE, inside);
        // The predicate matches only this instance, so the dirt zombie created next is not covered
        // by it.
        SpawnBlockerApi.registerProtectedMob(mob -> mob == marked);
        assertTrue(SpawnWorld.spawns(marked, MobSpawnType.NATURAL), "mob protected through the API");
        Mob dirt = SpawnWorld.mob(EntityType.ZOMBIE, inside);
        // Posting DirtSpawnEvent for this mob before the spawn check lets it spawn despite being
        // listed.
        NeoForge.EVENT_BUS.post(new DirtSpawnEvent(dirt));
        assertTrue(SpawnWorld.spawns(dirt, MobSpawnType.NATURAL), "Mob Grinding Utils dirt spawn");
        // A SPAWNER spawn is not natural, so it is not blocked even though zombies are listed.
        assertTrue(SpawnWorld.spawns(SpawnWorld.mob(EntityType.ZOMBIE, inside), MobSpawnType.SPAWNER));
        SpawnBlockerConfig.ENABLED.set(false);
        try {
            assertTrue(SpawnWorld.spawns(EntityType.ZOMBIE, inside), "blocking switched off");
        } finally {
            SpawnBlockerConfig.ENABLED.set(true);
        }
        // With blocking re-enabled, an ordinary zombie is blocked again, so the exceptions above
        // left the base case unchanged.
        assertFalse(SpawnWorld.spawns(EntityType.ZOMBIE, inside));
    }

    @Test
    void blockedTradersAreCountedAndTheApiAgrees() {
        var level = Play.host().level();
        BlockPos pos = new BlockPos(11000, 70, 600);
        var blocker = blocker(pos, Redstone.IGNORE,
                Map.of(EntityType.getKey(EntityType.WANDERING_TRADER), true,
                        EntityType.getKey(EntityType.TRADER_LLAMA), true));
        BlockPos inside = pos.offset(0, 2, 0);
        // A wandering trader arriving with the EVENT spawn type is still blocked. One trader and
        // two llama attempts give counters of 1 and 2.
        assertFalse(SpawnWorld.spawns(SpawnWorld.mob(EntityType.WANDERING_TRADER, inside), MobSpawnType.EVENT));
        assertFalse(SpawnWorld.spawns(EntityType.TRADER_LLAMA, inside));
        assertFalse(SpawnWorld.spawns(EntityType.TRADER_LLAMA, inside));
        assertEquals(1, blocker.blockedTraders());
        assertEquals(2, blocker.blockedTraderLlamas());

        // The API agrees with the blocker: inside is blocked, four blocks east is past radius 3,
        // an unlisted zombie is not blocked, and the overload taking a mob instance answers the
        // same way.
        assertTrue(SpawnBlockerApi.shouldBlockNaturalSpawn(level, EntityType.WANDERING_TRADER, inside));
        assertFalse(SpawnBlockerApi.shouldBlockNaturalSpawn(level, EntityType.WANDERING_TRADER, pos.offset(4, 0, 0)));
        assertTrue(SpawnBlockerApi.shouldBlockNaturalSpawn(level, SpawnWorld.mob(EntityType.TRADER_LLAMA, inside)));
        assertFalse(SpawnBlockerApi.shouldBlockNaturalSpawn(level, EntityType.ZOMBIE, inside));
    }
}
