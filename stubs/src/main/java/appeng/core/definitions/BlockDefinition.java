// Stand-in for Applied Energistics 2 (appeng.core.definitions.BlockDefinition), written for this project from the calls the mod makes; not the real code.
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** A block and its block item, both under one id. */
public class BlockDefinition<T extends Block> extends ItemDefinition<BlockItem> {
    private final T block;

    public BlockDefinition(ResourceLocation id, T block) {
        super(id, new BlockItem(block, new Item.Properties()));
        this.block = block;
    }

    public T block() {
        return block;
    }
}
