// Stand-in for Applied Energistics 2 (appeng.api.features.GridLinkables), written for this project from the calls the mod makes; not the real code.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** The link handler of each linkable item; registering an item again replaces its handler. */
public final class GridLinkables {
    private GridLinkables() {}

    private static final Map<Item, IGridLinkableHandler> HANDLERS = new HashMap<>();

    public static synchronized void register(ItemLike item, IGridLinkableHandler handler) {
        HANDLERS.put(item.asItem(), handler);
    }

    /** The handler for the item, or null when it is not linkable. */
    public static synchronized IGridLinkableHandler get(ItemLike item) {
        return HANDLERS.get(item.asItem());
    }
}
