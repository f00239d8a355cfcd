// Stand-in for Minecraft (net.minecraft.world.item.SpawnEggItem), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** An egg that names the entity type it spawns. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor,
        Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        BY_ID.put(defaultType, this);
    }

    public static SpawnEggItem byId(EntityType<?> type) {
        return BY_ID.get(type);
    }

    public EntityType<?> getType(ItemStack stack) {
        return defaultType;
    }

    public int getColor(int layer) {
        return layer == 0 ? backgroundColor : highlightColor;
    }
}
