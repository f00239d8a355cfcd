// Stand-in for Mob Grinding Utils (mob_grinding_utils.events.DirtSpawnEvent), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils.events;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when a mob spawns on Dreadful or Delightful Dirt. */
public class DirtSpawnEvent extends Event {
    private final LivingEntity entity;

    public DirtSpawnEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntityLiving() {
        return entity;
    }
}
