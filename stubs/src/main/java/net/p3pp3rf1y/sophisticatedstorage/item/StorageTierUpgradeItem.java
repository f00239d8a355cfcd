// Stand-in for Sophisticated Storage (StorageTierUpgradeItem), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedstorage.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.p3pp3rf1y.sophisticatedstorage.block.ChestBlock;
import net.p3pp3rf1y.sophisticatedstorage.block.ChestBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockBase;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

/**
 * Turns a storage of one tier into the same family's block of a higher tier, keeping its contents
 * and settings and growing its slots to the new tier's counts. A double chest is upgraded as a
 * whole and uses one item per half.
 */
public class StorageTierUpgradeItem extends Item {
    private final int fromTier;
    private final int toTier;

    public StorageTierUpgradeItem(Properties properties, int fromTier, int toTier) {
        super(properties);
        this.fromTier = fromTier;
        this.toTier = toTier;
    }

    public InteractionResult tryUpgradeStorage(ItemStack stack, Level level, BlockPos pos, BlockState state, Player player) {
        if (!(state.getBlock() instanceof StorageBlockBase block) || block.getTier() != fromTier) return InteractionResult.FAIL;
        StorageBlockBase target = BuiltInRegistries.BLOCK.stream()
            .filter(candidate -> candidate instanceof StorageBlockBase base && base.getFamily().equals(block.getFamily()) && base.getTier() == toTier)
            .map(StorageBlockBase.class::cast).findFirst().orElse(null);
        List<BlockPos> parts = new ArrayList<>(List.of(pos));
        boolean doubled = level.getBlockEntity(pos) instanceof ChestBlockEntity && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE;
        if (doubled) parts.add(pos.relative(ChestBlock.getConnectedDirection(state)));
        if (target == null || stack.getCount() < parts.size()) return InteractionResult.FAIL;
        for (BlockPos part : parts) {
            if (level.getBlockState(part).getBlock() != block || !(level.getBlockEntity(part) instanceof StorageBlockEntity)) return InteractionResult.FAIL;
        }
        for (BlockPos part : parts) {
            BlockState old = level.getBlockState(part);
            StorageBlockEntity before = (StorageBlockEntity) level.getBlockEntity(part);
            boolean main = !doubled || old.getValue(ChestBlock.TYPE) == ChestType.LEFT;
            CompoundTag data = before.saveWithoutMetadata(level.registryAccess());
            before.setBeingUpgraded(true);
            level.removeBlockEntity(part);
            BlockState next = target.defaultBlockState();
            for (Property<?> property : old.getProperties()) next = copy(old, next, property);
            level.setBlock(part, next, 3);
            StorageBlockEntity after = (StorageBlockEntity) level.getBlockEntity(part);
            after.loadWithComponents(data, level.registryAccess());
            int slots = target.getNumberOfInventorySlots() * (doubled && main ? 2 : 1);
            after.changeStorageSize(Math.max(0, slots - after.getStorageWrapper().getInventoryHandler().getSlots()),
                Math.max(0, target.getNumberOfUpgradeSlots() - after.getStorageWrapper().getUpgradeHandler().getSlots()));
        }
        stack.shrink(parts.size());
        return InteractionResult.SUCCESS;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.hasProperty(property) ? to.setValue(property, from.getValue(property)) : to;
    }
}
