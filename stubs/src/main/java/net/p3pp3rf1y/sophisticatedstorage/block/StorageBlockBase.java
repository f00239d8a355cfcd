// Stand-in for Sophisticated Storage (StorageBlockBase), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A storage block of one family (barrel, chest, shulker_box, limited_barrel_<n>) and tier
 * (0 basic to 5 netherite), with its base inventory and upgrade slot counts. Its block entity type
 * is registered under the block's own id.
 */
public class StorageBlockBase extends Block implements EntityBlock {
    public interface Factory {
        StorageBlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    private final String family;
    private final int tier;
    private final int inventorySlots;
    private final int upgradeSlots;
    private final Factory factory;

    public StorageBlockBase(Properties properties, String family, int tier, int inventorySlots, int upgradeSlots, Factory factory) {
        super(properties);
        this.family = family;
        this.tier = tier;
        this.inventorySlots = inventorySlots;
        this.upgradeSlots = upgradeSlots;
        this.factory = factory;
    }

    public String getFamily() {
        return family;
    }

    public int getTier() {
        return tier;
    }

    public int getNumberOfInventorySlots() {
        return inventorySlots;
    }

    public int getNumberOfUpgradeSlots() {
        return upgradeSlots;
    }

    @Override
    public StorageBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.create(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(BuiltInRegistries.BLOCK.getKey(this)), pos, state);
    }
}
