package com.torvanor.engineerstoolkit.spawn;

import static com.torvanor.engineerstoolkit.testing.Play.host;

import com.torvanor.engineerstoolkit.testing.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** The booted host and the player actions the spawn-blocker tests share; blocks live around x = 11000. */
final class SpawnWorld {
    private SpawnWorld() {}

    static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    /** Stands the player just south of the position, looking north at it. */
    static void standBy(ServerPlayer player, BlockPos pos) {
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        player.setXRot(0);
        player.setYRot(180);
    }

    /** Right-clicks the top face of the block at the position with what is in the main hand. */
    static InteractionResult useOn(ServerPlayer player, ItemStack held, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        standBy(player, pos);
        return Play.useOn(player, Play.hit(pos));
    }

    /** The player places a spawn blocker at the (empty) position with the given stack. */
    static SpawnBlockerBlockEntity place(ServerPlayer player, ItemStack blocker, BlockPos pos) {
        useOn(player, blocker, pos);
        return (SpawnBlockerBlockEntity) player.level().getBlockEntity(pos);
    }

    static SpawnBlockerBlockEntity place(ServerPlayer player, BlockPos pos) {
        return place(player, new ItemStack(SpawnContent.ITEM.get()), pos);
    }

    static Mob mob(EntityType<? extends Mob> type, BlockPos pos) {
        Mob mob = type.create(host().level());
        mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return mob;
    }

    /** Posts the finalize-spawn event as the game does for a spawn; true when the spawn goes ahead. */
    static boolean spawns(Mob mob, MobSpawnType type) {
        return !NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, host().level(), mob.getX(), mob.getY(),
                mob.getZ(), type)).isSpawnCancelled();
    }

    static boolean spawns(EntityType<? extends Mob> type, BlockPos pos) {
        return spawns(mob(type, pos), MobSpawnType.NATURAL);
    }
}
