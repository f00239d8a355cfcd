// Stand-in for Applied Energistics 2 (appeng.core.definitions.AEItems), written for this project from the calls the mod makes; not the real code.
package appeng.core.definitions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The AE2 items the stand-in has: patterns and upgrade cards. */
public final class AEItems {
    private AEItems() {}

    public static final List<ItemDefinition<?>> ALL = new ArrayList<>();

    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern", 64);
    public static final ItemDefinition<Item> CRAFTING_PATTERN = item("crafting_pattern", 1);
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern", 1);
    public static final ItemDefinition<Item> STONECUTTING_PATTERN = item("stonecutting_pattern", 1);
    public static final ItemDefinition<Item> SMITHING_TABLE_PATTERN = item("smithing_table_pattern", 1);
    public static final ItemDefinition<Item> SPEED_CARD = item("speed_card", 64);
    public static final ItemDefinition<Item> CAPACITY_CARD = item("capacity_card", 64);
    public static final ItemDefinition<Item> REDSTONE_CARD = item("redstone_card", 64);
    public static final ItemDefinition<Item> FUZZY_CARD = item("fuzzy_card", 64);
    public static final ItemDefinition<Item> CRAFTING_CARD = item("crafting_card", 64);

    /**
     * Patterns and upgrade cards are all plain Items here, unlike AE2, which uses its own
     * encoded-pattern and upgrade-card item classes.
     */
    private static ItemDefinition<Item> item(String path, int stackSize) {
        ItemDefinition<Item> definition = new ItemDefinition<>(ResourceLocation.fromNamespaceAndPath("ae2", path),
                new Item(new Item.Properties().stacksTo(stackSize)));
        ALL.add(definition);
        return definition;
    }
}
