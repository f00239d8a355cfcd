/*
 * Lets mobs from an optional mod's dirt blocks through the spawn blocker. registerIfLoaded does
 * nothing unless that mod is loaded at exactly the version given. It then registers a
 * configuration adapter and a lowest-priority listener that marks each server-side dirt spawn as
 * allowed.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.api.SpawnBlockerApi;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;
import com.torvanor.engineerstoolkit.compat.mgu.MguAdapter;

import mob_grinding_utils.events.DirtSpawnEvent;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

public final class MobGrindingUtilsCompatibility {
    private MobGrindingUtilsCompatibility() {
    }

    public static void registerIfLoaded() {
        if (!ModList.get().isLoaded("mob_grinding_utils")) {
            return;
        }

        final String version =
            ModList.get()
                .getModContainerById("mob_grinding_utils")
                .orElseThrow()
                .getModInfo()
                .getVersion()
                .toString();

        // Any other version only logs a warning and leaves both hooks unregistered.
        if (!version.equals("1.1.10+mc1.21.1")) {
            LogUtils.getLogger().warn(
                "Toolkit dirt-spawn exemption supports Mob Grinding Utils 1.1.10+mc1.21.1; installed: {}",
                version
            );
            return;
        }

        ConfigurationAdapters.register(
            new MguAdapter()
        );

        DirtEvents.register();

        LogUtils.getLogger().info(
            "Toolkit allows Dreadful and Delightful Dirt spawns (Mob Grinding Utils {})",
            version
        );
    }

    private static final class DirtEvents {
        static void register() {
            // LOWEST priority makes this listener run after the event's other listeners.
            NeoForge.EVENT_BUS.addListener(
                EventPriority.LOWEST,
                DirtEvents::onDirtSpawn
            );
        }

        static void onDirtSpawn(final DirtSpawnEvent event) {
            // Client-side events and non-Mob entities are ignored.
            if (event.getEntityLiving() instanceof Mob mob
                && !mob.level().isClientSide()) {
                SpawnBlockerApi.allowSpawnAttempt(mob);
            }
        }
    }
}
