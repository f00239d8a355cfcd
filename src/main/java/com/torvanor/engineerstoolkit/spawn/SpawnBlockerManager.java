package com.torvanor.engineerstoolkit.spawn;

import com.torvanor.engineerstoolkit.api.SpawnBlockerApi;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Live spawn blockers per level, and the hook that applies them to natural spawns. */
@EventBusSubscriber(modid = "engineerstoolkit")
public final class SpawnBlockerManager {
    /**
     * One copy-on-write list per level, so blockers may register while a check iterates. Levels
     * are held weakly and blockers by identity.
     */
    private static final Map<ServerLevel, CopyOnWriteArrayList<SpawnBlockerBlockEntity>> BLOCKERS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Mob instances whose spawn attempt another mod has allowed (Mob Grinding Utils dirt). */
    private static final Set<Mob> EXEMPT = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));
    /** Spawns that happen without a player's hand: world spawning, patrols and trader events. */
    private static final Set<MobSpawnType> NATURAL = EnumSet.of(MobSpawnType.NATURAL,
            MobSpawnType.CHUNK_GENERATION, MobSpawnType.PATROL, MobSpawnType.EVENT);

    private SpawnBlockerManager() {}

    public static void add(ServerLevel level, SpawnBlockerBlockEntity blocker) {
        BLOCKERS.computeIfAbsent(level, key -> new CopyOnWriteArrayList<>()).addIfAbsent(blocker);
    }

    public static void remove(ServerLevel level, SpawnBlockerBlockEntity blocker) {
        List<SpawnBlockerBlockEntity> list = BLOCKERS.get(level);
        if (list != null) list.removeIf(entry -> entry == blocker);
    }

    public static boolean shouldBlock(ServerLevel level, EntityType<?> type, BlockPos pos) {
        return blocker(level, type, pos) != null;
    }

    public static boolean isSpawnAttemptExempt(Mob mob) {
        return EXEMPT.contains(mob);
    }

    public static void allowSpawnAttempt(Mob mob) {
        EXEMPT.add(mob);
    }

    /**
     * The first blocker in the level that is enabled, active for its redstone state, lists the type
     * as blocked and covers the position; null when none does or the type is protected.
     */
    private static SpawnBlockerBlockEntity blocker(ServerLevel level, EntityType<?> type, BlockPos pos) {
        List<SpawnBlockerBlockEntity> blockers = BLOCKERS.get(level);
        if (blockers == null || !SpawnBlockerConfig.ENABLED.get() || MobLibrary.protectedType(type)) return null;
        var id = EntityType.getKey(type);
        for (SpawnBlockerBlockEntity blocker : blockers) {
            SpawnSettings settings = blocker.settings();
            if (settings.redstone().active(blocker.getBlockState().getValue(SpawnBlockerBlock.POWERED))
                    && Boolean.TRUE.equals(settings.mobs().get(id))
                    && settings.contains(blocker.getBlockPos(), pos)) {
                return blocker;
            }
        }
        return null;
    }

    /**
     * Lowest priority, so the Mob Grinding Utils dirt-spawn exemption has been granted before the
     * spawn is finalized.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public static void finalizeSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        if (!NATURAL.contains(event.getSpawnType()) || !(mob.level() instanceof ServerLevel level)
                || !SpawnBlockerApi.shouldBlockNaturalSpawn(level, mob)) {
            return;
        }
        event.setSpawnCancelled(true);
        if (mob.getType() == EntityType.WANDERING_TRADER || mob.getType() == EntityType.TRADER_LLAMA) {
            SpawnBlockerBlockEntity blocker = blocker(level, mob.getType(), mob.blockPosition());
            if (blocker != null) blocker.recordBlockedTrader(mob.getType());
        }
    }

    /** The mob library lists every registered mob once the server's levels exist. */
    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        MobLibrary.rebuild(event.getServer().overworld());
    }

    @SubscribeEvent
    public static void serverStopped(ServerStoppedEvent event) {
        MobLibrary.clear();
        BLOCKERS.clear();
    }
}
