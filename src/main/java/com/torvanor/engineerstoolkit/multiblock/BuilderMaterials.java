/*
 * Reports how many of each material a multiblock needs are available to a player from an upgrade
 * item source. The result is a tag holding the definition's id and stamp, a per-item count map
 * under "network", and an out-of-range flag.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class BuilderMaterials {
    static UseOnContext context(ServerPlayer player, InteractionHand hand, BlockPos origin) {
        // Builds a use-on context as if the player clicked the top face of the origin block at its
        // centre.
        return new UseOnContext(player, hand, new BlockHitResult(Vec3.atCenterOf(origin), Direction.UP, origin, false));
    }

    static CompoundTag availability(ServerPlayer player, InteractionHand hand, MultiblockDefinition definition) {
        CompoundTag tag = new CompoundTag();
        CompoundTag amounts = new CompoundTag();
        tag.putString("id", definition.id().toString());
        tag.putInt("stamp", definition.stamp());
        // The source is looked up at the player's own block position, not at the build origin.
        UpgradeItemSource source = UpgradeItemSources.create(context(player, hand, player.blockPosition()));
        for (Map.Entry<Item, Integer> entry : definition.materials().entrySet()) {
            int count = 0;
            // With no source, or for a creative player, every material reports a count of 0.
            if (source != null && !player.isCreative()) {
                // Asks the source to simulate providing Integer.MAX_VALUE of the item and records
                // the count of the stack it returns.
                count = source.simulate(new ItemStack(entry.getKey(), Integer.MAX_VALUE)).getCount();
            }
            // Counts are keyed by the item's registry id string, one key per distinct material
            // item.
            amounts.putInt(BuiltInRegistries.ITEM.getKey(entry.getKey()).toString(), count);
        }
        tag.put("network", amounts);
        tag.putBoolean("out_of_range", source != null && source.isOutOfRange());
        return tag;
    }
}
