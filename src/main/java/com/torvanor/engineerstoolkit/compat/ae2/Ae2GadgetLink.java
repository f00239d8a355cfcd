/*
 * Lets the toolkit's two gadgets be linked to an AE2 wireless access point, and on use decides
 * whether the holder is inside that grid's wireless coverage. register installs link handlers that
 * store or clear the target in AE2's link data component on the stack. findAccess follows that
 * stored position to an access point, takes its grid, and scans the grid's active access points
 * with coversPlayer. The tooltip reports whether a stack is linked.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.util.Platform;

import com.torvanor.engineerstoolkit.EngineersToolkit;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** AE2 linkable registration, tooltip and grid-membership checks for the toolkit's gadgets. */
final class Ae2GadgetLink {
    private Ae2GadgetLink() {}

    private static final ResourceLocation INFINITY_CARD =
            ResourceLocation.parse("aeinfinitybooster:infinity_card");
    private static final ResourceLocation DIMENSION_CARD =
            ResourceLocation.parse("aeinfinitybooster:dimension_card");

    static void register() {
        // Each handler captures its own item, so canLink accepts only stacks of that gadget.
        for (Item tool : List.<Item>of(EngineersToolkit.CONFIGURATION_GADGET.get(),
                EngineersToolkit.MULTIBLOCK_BUILDER.get())) {
            GridLinkables.register(tool, new IGridLinkableHandler() {
            @Override public boolean canLink(ItemStack stack) {
                return stack.is(tool);
            }

            @Override public void link(ItemStack stack, GlobalPos link) {
                stack.set(AEComponents.WIRELESS_LINK_TARGET, link);
            }

            @Override public void unlink(ItemStack stack) {
                stack.remove(AEComponents.WIRELESS_LINK_TARGET);
            }
        });
        }
    }

    static boolean isAccessPoint(UseOnContext context) {
        return context.getLevel().getBlockEntity(context.getClickedPos())
                instanceof WirelessAccessPointBlockEntity;
    }

    static void appendTooltip(ItemStack stack, List<Component> tooltip) {
        var link = stack.get(AEComponents.WIRELESS_LINK_TARGET);
        // Unlinked stacks get a gray line. Linked stacks get an aqua line with the coordinates and
        // the dimension id.
        if (link == null) tooltip.add(Component.translatable(
                "tooltip.engineerstoolkit.configuration_gadget.me_unlinked")
                .withStyle(ChatFormatting.GRAY));
        else tooltip.add(Component.translatable(
                "tooltip.engineerstoolkit.configuration_gadget.me_linked",
                link.pos().getX(), link.pos().getY(), link.pos().getZ(),
                link.dimension().location().toString())
                .withStyle(ChatFormatting.AQUA));
    }

    /** {@code outOfRange = false && node = null} covers missing or broken links. */
    record Access(IGridNode node, boolean outOfRange) {}

    static Access findAccess(UseOnContext context) {
        // A missing player, a spectator or a client-side level counts as no link rather than out
        // of range.
        if (context.getPlayer() == null || context.getPlayer().isSpectator()
                || !(context.getLevel() instanceof ServerLevel currentLevel))
            return new Access(null, false);
        var link = context.getItemInHand().get(AEComponents.WIRELESS_LINK_TARGET);
        if (link == null) return new Access(null, false);
        ServerLevel targetLevel = currentLevel.getServer().getLevel(link.dimension());
        // Never force-load a dimension or unloaded chunk from item usage.
        if (targetLevel == null || !targetLevel.hasChunkAt(link.pos())) return new Access(null, false);
        // The linked block entity only serves to reach the grid. Coverage is judged by any access
        // point on that grid.
        if (!(Platform.getTickingBlockEntity(targetLevel, link.pos()) instanceof IWirelessAccessPoint anchor))
            return new Access(null, false);
        IGrid grid = anchor.getGrid();
        if (grid == null) return new Access(null, false);
        boolean sawActiveAccessPoint = false;
        // Access points that are inactive, lack a node, or whose node belongs to another grid are
        // skipped. The first one that covers the player supplies the node.
        for (var accessPoint : grid.getMachines(WirelessAccessPointBlockEntity.class)) {
            var node = accessPoint.getActionableNode();
            if (!accessPoint.isActive() || node == null || !node.isActive() || node.getGrid() != grid)
                continue;
            sawActiveAccessPoint = true;
            if (coversPlayer(accessPoint, context.getPlayer()))
                return new Access(node, false);
        }
        // outOfRange is true only when at least one active access point existed but none covered
        // the player.
        return new Access(null, sawActiveAccessPoint);
    }

    static boolean coversPlayer(WirelessAccessPointBlockEntity accessPoint, Player player) {
        if (!accessPoint.isActive()) return false;
        boolean sameDimension = accessPoint.getLocation().getLevel() == player.level();
        // Booster cards count only when the booster mod is a reviewed version; the card is read
        // from slot 0.
        if (Ae2Compatibility.reviewed("aeinfinitybooster")) {
            var booster = accessPoint.getInternalInventory().getStackInSlot(0);
            if (!booster.isEmpty()) {
                ResourceLocation boosterId = BuiltInRegistries.ITEM.getKey(booster.getItem());
                // && binds tighter than ||, so the dimension card covers from any dimension and
                // the infinity card covers only in the same dimension.
                if (boosterId.equals(DIMENSION_CARD) || sameDimension && boosterId.equals(INFINITY_CARD))
                    return true;
            }
        }
        if (!sameDimension) return false;
        // Squared distance against the access point's range.
        BlockPos accessPointPos = accessPoint.getLocation().getPos();
        double range = accessPoint.getRange();
        double dx = accessPointPos.getX() - player.getX();
        double dy = accessPointPos.getY() - player.getY();
        double dz = accessPointPos.getZ() - player.getZ();
        // Squared values avoid a square root, and the bound is strict. For example, with range 16
        // and offsets (10, 10, 5), 100 + 100 + 25 = 225 is less than 256, so the player is
        // covered.
        return dx * dx + dy * dy + dz * dz < range * range;
    }
}
