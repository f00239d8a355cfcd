// Stand-in for Minecraft (net.minecraft.world.entity.MobSpawnType), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity;

/** Why a mob is spawning. */
public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    STRUCTURE,
    BREEDING,
    MOB_SUMMONED,
    JOCKEY,
    EVENT,
    CONVERSION,
    REINFORCEMENT,
    TRIGGERED,
    BUCKET,
    SPAWN_EGG,
    COMMAND,
    DISPENSER,
    PATROL,
    TRIAL_SPAWNER
}
