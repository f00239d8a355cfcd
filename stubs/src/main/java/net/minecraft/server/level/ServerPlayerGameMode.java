// Stand-in for Minecraft (net.minecraft.server.level.ServerPlayerGameMode), written for this project from the calls the mod makes; not the real code.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The server's handling of a player's right clicks, in the order the game asks: the interaction
 * event, the item's first use, the block (unless sneaking with an item), then the item.
 */
public final class ServerPlayerGameMode {
    private ServerPlayerGameMode() {}

    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        var level = player.level();
        ItemStack stack = player.getItemInHand(hand);
        // The event's use-block and use-item settings are never read here. NeoForge honours them
        // to skip the block's or the item's part of the click; this stub runs both whenever the
        // event is not canceled.
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass && hand == InteractionHand.MAIN_HAND) {
            // Only the block's use without an item is tried. Minecraft first offers the held stack
            // to the block through its item-on-block use, and falls back to this call only when
            // that passes.
            InteractionResult block = level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
            if (block.consumesAction()) return block;
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.getItem().useOn(context);
    }

    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    public static InteractionResult interactOn(ServerPlayer player, LivingEntity target, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().interactLivingEntity(stack, player, target, hand);
    }
}
