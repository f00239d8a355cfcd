/*
 * Public static entry points for spawn decisions that delegate to SpawnBlockerManager and keep
 * registries of protection predicates from other mods. The Mob overload checks, in order, the
 * manager's per-mob exemption, then protection through MobLibrary and the registered mob
 * predicates, and only then the manager's block rule. The registries are copy-on-write lists, so
 * registering can happen while checks iterate over them.
 */
package com.torvanor.engineerstoolkit.api;

import com.torvanor.engineerstoolkit.spawn.MobLibrary;
import com.torvanor.engineerstoolkit.spawn.SpawnBlockerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Spawn-control entry points for companion mods and callback owners. */
public final class SpawnBlockerApi {
    /**
     * Copy-on-write lists let isProtected iterate a stable snapshot while other threads register,
     * without a ConcurrentModificationException.
     */
    private static final List<Predicate<EntityType<?>>> PROTECTED_TYPES =
            new CopyOnWriteArrayList<>();
    private static final List<Predicate<Mob>> PROTECTED_MOBS = new CopyOnWriteArrayList<>();

    private SpawnBlockerApi() {}

    public static boolean shouldBlockNaturalSpawn(ServerLevel level, EntityType<?> type,
            BlockPos pos) {
        return SpawnBlockerManager.shouldBlock(level, type, pos);
    }

    public static boolean shouldBlockNaturalSpawn(ServerLevel level, Mob mob) {
        // Short-circuit order means SpawnBlockerManager.shouldBlock runs only for mobs that are
        // neither exempt nor protected.
        return !SpawnBlockerManager.isSpawnAttemptExempt(mob)
                && !isProtected(mob)
                && SpawnBlockerManager.shouldBlock(level, mob.getType(), mob.blockPosition());
    }

    public static void allowSpawnAttempt(Mob mob) {
        // Mobs outside a ServerLevel are ignored.
        if (mob.level() instanceof ServerLevel) SpawnBlockerManager.allowSpawnAttempt(mob);
    }

    public static void registerProtectedType(ResourceLocation id) {
        // Matching is by registry key equality. Registering the same id twice just adds a second
        // matching predicate.
        PROTECTED_TYPES.add(type -> EntityType.getKey(type).equals(id));
    }

    public static void registerProtectedMob(Predicate<Mob> predicate) {
        PROTECTED_MOBS.add(predicate);
    }

    /**
     * Consults only the types registered here.
     */
    public static boolean isProtected(EntityType<?> type) {
        return PROTECTED_TYPES.stream().anyMatch(predicate -> predicate.test(type));
    }

    public static boolean isProtected(Mob mob) {
        // Built-in protected types from MobLibrary are checked before any registered predicate
        // runs.
        return MobLibrary.protectedType(mob.getType())
                || PROTECTED_MOBS.stream().anyMatch(predicate -> predicate.test(mob));
    }
}
