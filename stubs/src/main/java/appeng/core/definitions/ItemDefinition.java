// Stand-in for Applied Energistics 2 (appeng.core.definitions.ItemDefinition), written for this project from the calls the mod makes; not the real code.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** An item together with the id it is registered under. */
public class ItemDefinition<T extends Item> implements ItemLike {
    private final ResourceLocation id;
    private final T item;

    public ItemDefinition(ResourceLocation id, T item) {
        this.id = id;
        this.item = item;
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public T asItem() {
        return item;
    }

    public ItemStack stack() {
        return stack(1);
    }

    public ItemStack stack(int count) {
        return new ItemStack(item, count);
    }
}
