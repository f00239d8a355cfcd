// Stand-in for Applied Energistics 2 (appeng.items.parts.PartItem), written for this project from the calls the mod makes; not the real code.
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

import java.util.function.Function;

import net.minecraft.world.item.Item;

/** An item that creates its part through the given factory. */
public class PartItem<T extends IPart> extends Item implements IPartItem<T> {
    private final Function<IPartItem<T>, T> factory;

    public PartItem(Item.Properties properties, Function<IPartItem<T>, T> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    public T createPart() {
        return factory.apply(this);
    }
}
