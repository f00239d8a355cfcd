// Stand-in for Minecraft (net.minecraft.world.entity.Mob), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity with its own mind (every vanilla creature here is a plain Mob). */
public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
