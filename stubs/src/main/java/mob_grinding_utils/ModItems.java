// Stand-in for Mob Grinding Utils (mob_grinding_utils.ModItems), written for this project from the calls the mod makes; not the real code.
package mob_grinding_utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

/** The upgrade items (registered by mob_grinding_utils.StandIn under their names). */
public final class ModItems {
    private static final Map<String, Item> ITEMS = new LinkedHashMap<>();

    public static final Supplier<Item> FAN_UPGRADE_WIDTH = item("fan_upgrade_width");
    public static final Supplier<Item> FAN_UPGRADE_HEIGHT = item("fan_upgrade_height");
    public static final Supplier<Item> FAN_UPGRADE_SPEED = item("fan_upgrade_speed");
    public static final Supplier<Item> ABSORPTION_UPGRADE = item("absorption_upgrade");
    public static final Supplier<Item> SAW_UPGRADE_SHARPNESS = item("saw_upgrade_sharpness");
    public static final Supplier<Item> SAW_UPGRADE_LOOTING = item("saw_upgrade_looting");
    public static final Supplier<Item> SAW_UPGRADE_FIRE = item("saw_upgrade_fire");
    public static final Supplier<Item> SAW_UPGRADE_SMITE = item("saw_upgrade_smite");
    public static final Supplier<Item> SAW_UPGRADE_ARTHROPOD = item("saw_upgrade_arthropod");
    public static final Supplier<Item> SAW_UPGRADE_BEHEADING = item("saw_upgrade_beheading");
    public static final Supplier<Item> SPAWNER_UPGRADE_WIDTH = item("spawner_upgrade_width");
    public static final Supplier<Item> SPAWNER_UPGRADE_HEIGHT = item("spawner_upgrade_height");
    public static final Supplier<Item> XP_SOLIDIFIER_UPGRADE = item("xp_solidifier_upgrade");

    private ModItems() {
    }

    public static Map<String, Item> all() {
        return Collections.unmodifiableMap(ITEMS);
    }

    private static Supplier<Item> item(String name) {
        // Each item is made when this class loads, and its supplier hands back that same instance.
        // The mod's deferred-register suppliers instead resolve the registered item.
        Item item = new Item(new Item.Properties());
        ITEMS.put(name, item);
        return () -> item;
    }
}
