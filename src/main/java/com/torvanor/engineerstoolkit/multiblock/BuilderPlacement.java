/*
 * Places a whole multiblock for a player as one all-or-nothing step. place first applies a
 * cooldown and checks distance, then checks that every rotated part position is loaded, permitted
 * and empty. It then plans material use against a copy of the inventory, after asking an upgrade
 * item source how much it can supply. Next it extracts from the source, sets blocks with no
 * updates, fires block-place events, and verifies both world and inventory before writing the
 * planned inventory. Any exception in that stage undoes Mekanism initialisation, the blocks (in
 * reverse), the inventory and the source. Only after success does it commit the source, send block
 * updates, store the selection and optionally form the structure.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

public final class BuilderPlacement {
    /**
     * Compared squared against the distance to the origin's block centre: 32 × 32 = 1024.
     */
    public static final int MAX_DISTANCE = 32;

    private BuilderPlacement() {
    }

    public static void place(ServerPlayer player, InteractionHand hand,
        MultiblockDefinition definition, BlockPos origin, int rotation, boolean autoForm) {
        var level = player.serverLevel();
        if (player.getCooldowns().isOnCooldown(player.getItemInHand(hand).getItem())) {
            PacketDistributor.sendToPlayer(player, new BuilderNetwork.ResultPayload(false));
            return;
        }
        // The 5-tick cooldown is applied before the other checks, so rejected attempts also start
        // it.
        player.getCooldowns().addCooldown(player.getItemInHand(hand).getItem(), 5);
        if (origin.distToCenterSqr(player.position()) > MAX_DISTANCE * MAX_DISTANCE) {
            fail(player, "too_far");
            return;
        }
        // rotate returns the parts with offsets relative to origin for this quarter-turn rotation.
        var parts = definition.rotate(rotation);
        var snapshots = new java.util.ArrayList<net.neoforged.neoforge.common.util.BlockSnapshot>();
        for (var part : parts) {
            BlockPos pos = origin.offset(part.offset());
            if (level.isOutsideBuildHeight(pos)
                || !level.getWorldBorder().isWithinBounds(pos) || !level.hasChunkAt(pos)) {
                fail(player, "unavailable");
                return;
            }
            if (!level.mayInteract(player, pos)
                || !player.mayUseItemAt(pos, Direction.UP, player.getItemInHand(hand))) {
                fail(player, "permission");
                return;
            }
            // Every part position must already be air, including parts whose own state is air, so
            // the whole footprint has to be empty.
            if (!level.getBlockState(pos).isAir()) {
                tell(player, Component.translatable("builder.engineerstoolkit.obstructed",
                    pos.getX(), pos.getY(), pos.getZ()));
                PacketDistributor.sendToPlayer(player, new BuilderNetwork.ResultPayload(false));
                return;
            }
            // Snapshots are taken only for non-air parts, in the same order the placement loop
            // visits them, so the placed counter indexes the matching snapshot.
            if (!part.state().isAir()) {
                snapshots.add(net.neoforged.neoforge.common.util.BlockSnapshot.create(
                    level.dimension(), level, pos, 0));
            }
        }
        // Definitions reviewed by the Mekanism or Pneumatic providers must pass their isolation
        // check, which is repeated before and after placement.
        if ((MekanismLayouts.reviewed(definition)
                && !MekanismBuilderProvider.isolated(level, definition, origin, rotation))
            || (PneumaticBuilderProvider.reviewed(definition)
                && !PneumaticBuilderProvider.isolated(level, definition, origin, rotation))) {
            fail(player, gapReason(definition));
            return;
        }
        // original keeps copies of every slot for later comparison. planned is a second copy that
        // material planning shrinks, and it is written to the real inventory only after every
        // block succeeds.
        List<ItemStack> original = new java.util.ArrayList<>();
        List<ItemStack> planned = new java.util.ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            original.add(player.getInventory().getItem(slot).copy());
            planned.add(original.get(slot).copy());
        }

        UpgradeItemSource source;
        try {
            // The source may be null, which the later null checks allow for. A failure while
            // creating it is reported as inventory_changed.
            source = UpgradeItemSources.create(BuilderMaterials.context(player, hand, origin));
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Builder source unavailable", exception);
            fail(player, "inventory_changed");
            return;
        }

        List<ItemStack> network = new java.util.ArrayList<>();
        List<String> missing = new java.util.ArrayList<>();
        try {
            // Creative players skip planning, so missing stays empty and planned equals original.
            if (!player.isCreative()) {
                for (var requirement : definition.materials().entrySet()) {
                    int needed = requirement.getValue();
                    if (source != null) {
                        // The source is asked for the full amount. Its reply must be the same
                        // item, with no component patch and no more than requested. For example,
                        // if 12 are needed and 8 are supplied, the 8 go into network and the
                        // remaining 4 come from inventory slots.
                        var supplied = source.simulate(new ItemStack(requirement.getKey(), needed));
                        if (!supplied.isEmpty()) {
                            if (!supplied.is(requirement.getKey())
                                || !supplied.isComponentsPatchEmpty()
                                || supplied.getCount() > needed) {
                                throw new Rejected("inventory_changed");
                            }
                            network.add(supplied);
                            needed -= supplied.getCount();
                        }
                    }
                    for (int slot = 0; slot < planned.size() && needed > 0; slot++) {
                        // Only the main inventory and the offhand slot supply materials.
                        if (slot >= Inventory.INVENTORY_SIZE && slot != Inventory.SLOT_OFFHAND) {
                            continue;
                        }
                        ItemStack stack = planned.get(slot);
                        // Only stacks without component changes count, so modified items are never
                        // consumed.
                        if (stack.is(requirement.getKey()) && stack.isComponentsPatchEmpty()) {
                            int take = Math.min(needed, stack.getCount());
                            stack.shrink(take);
                            needed -= take;
                        }
                    }
                    // Each shortfall is reported as the count followed by the item name, for
                    // example "4 Stone".
                    if (needed > 0) {
                        missing.add(needed + " " + new ItemStack(requirement.getKey()).getHoverName()
                            .getString());
                    }
                }
            }
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Builder material simulation failed", exception);
            fail(player, "inventory_changed");
            return;
        }
        if (!missing.isEmpty()) {
            tell(player, Component.translatable("builder.engineerstoolkit.missing", String.join(", ", missing)));
            if (source != null && source.isOutOfRange()) {
                tell(player, Component.translatable(
                    "message.engineerstoolkit.configuration_gadget.me_out_of_range",
                    Component.literal(String.join(", ", missing))));
            }
            PacketDistributor.sendToPlayer(player, new BuilderNetwork.ResultPayload(false));
            return;
        }

        // inventoryApplied tells the rollback whether the real inventory was overwritten. touched
        // counts the snapshots whose positions may have been set, so exactly those get restored.
        boolean inventoryApplied = false;
        int touched = 0;
        try {
            for (var requested : network) {
                // Extraction must return exactly the simulated stack. A mismatch rejects the
                // placement, and earlier extractions are undone by source.rollback.
                if (!ItemStack.matches(requested, source.extract(requested))) {
                    throw new Rejected("inventory_changed");
                }
            }
            // Re-checks that the footprint is still empty before anything is written.
            for (var part : parts) {
                if (!level.getBlockState(origin.offset(part.offset())).isAir()) {
                    throw new Rejected("inventory_changed");
                }
            }
            // The inventory must still match the earlier copy, otherwise planned no longer
            // reflects real stacks.
            for (int slot = 0; slot < original.size(); slot++) {
                if (!ItemStack.matches(original.get(slot), player.getInventory().getItem(slot))) {
                    throw new Rejected("inventory_changed");
                }
            }
            if ((MekanismLayouts.reviewed(definition)
                    && !MekanismBuilderProvider.isolated(level, definition, origin, rotation))
                || (PneumaticBuilderProvider.reviewed(definition)
                    && !PneumaticBuilderProvider.isolated(level, definition, origin, rotation))) {
                throw new Rejected(gapReason(definition));
            }
            int placed = 0;
            for (var part : parts) {
                if (part.state().isAir()) {
                    continue;
                }
                BlockPos pos = origin.offset(part.offset());
                // touched is set before setBlock so that a block which was set but then cancelled
                // by the event is also restored. For example, on the third non-air part, placed is
                // 2 and touched is 3, so a failure restores snapshots 2, 1 and 0.
                touched = placed + 1;
                // Flag 0 sends no neighbour or client updates. Those are sent only after
                // everything commits.
                if (!level.setBlock(pos, part.state(), 0)) {
                    throw new Rejected("placement_failed");
                }
                // onBlockPlace returning true means the placement was cancelled, which is treated
                // as a permission failure.
                if (net.neoforged.neoforge.event.EventHooks.onBlockPlace(
                    player, snapshots.get(placed++), Direction.UP)) {
                    throw new Rejected("permission");
                }
            }
            if ((MekanismLayouts.reviewed(definition)
                    && !MekanismBuilderProvider.isolated(level, definition, origin, rotation))
                || (PneumaticBuilderProvider.reviewed(definition)
                    && !PneumaticBuilderProvider.isolated(level, definition, origin, rotation))) {
                throw new Rejected(gapReason(definition));
            }
            if (MekanismLayouts.reviewed(definition)) {
                MekanismBuilderProvider.initialize(level, definition, origin, rotation);
            }
            // Every part, including air parts, must end up in its expected state. AE2-reviewed
            // definitions use a looser state match, and all others require exact equality.
            for (var part : parts) {
                if (Ae2BuilderProvider.reviewed(definition)
                    ? !Ae2BuilderProvider.matchesPlacedState(part,
                        level.getBlockState(origin.offset(part.offset())))
                    : !level.getBlockState(origin.offset(part.offset())).equals(part.state())) {
                    throw new Rejected("placement_failed");
                }
            }
            // The inventory is checked once more immediately before the planned contents replace
            // it.
            for (int slot = 0; slot < original.size(); slot++) {
                if (!ItemStack.matches(original.get(slot), player.getInventory().getItem(slot))) {
                    throw new Rejected("inventory_changed");
                }
            }
            if (!player.isCreative()) {
                inventoryApplied = true;
                for (int slot = 0; slot < planned.size(); slot++) {
                    player.getInventory().setItem(slot, planned.get(slot));
                }
                player.getInventory().setChanged();
                player.containerMenu.broadcastChanges();
            }
        } catch (RuntimeException exception) {
            if (MekanismLayouts.reviewed(definition)) {
                try {
                    MekanismBuilderProvider.undoInitialize(level, definition, origin, rotation);
                } catch (RuntimeException cleanup) {
                    LogUtils.getLogger().error("Builder rotor rollback cleanup failed", cleanup);
                }
            }
            // restoringBlockSnapshots is held true while snapshots are restored, and its previous
            // value is put back even if a restore throws.
            boolean restoring = level.restoringBlockSnapshots;
            level.restoringBlockSnapshots = true;
            try {
                // Snapshots are restored in reverse placement order.
                for (int index = touched - 1; index >= 0; index--) {
                    snapshots.get(index).restore(Block.UPDATE_ALL);
                }
            } finally {
                level.restoringBlockSnapshots = restoring;
            }
            if (inventoryApplied) {
                for (int slot = 0; slot < original.size(); slot++) {
                    player.getInventory().setItem(slot, original.get(slot));
                }
                player.getInventory().setChanged();
                player.containerMenu.broadcastChanges();
            }
            if (source != null) {
                source.rollback();
            }
            // Rejected carries an expected, keyed reason and is not logged. Any other exception is
            // logged and reported as placement_failed.
            if (!(exception instanceof Rejected)) {
                LogUtils.getLogger().error("Toolkit multiblock placement rolled back", exception);
            }
            fail(player, exception instanceof Rejected rejected ? rejected.key : "placement_failed");
            return;
        }

        if (source != null) {
            source.commit();
        }
        // Because blocks were set with flag 0, client and neighbour updates for each placed
        // position are sent here, from the snapshot's old state to the current one.
        for (var snapshot : snapshots) {
            var current = level.getBlockState(snapshot.getPos());
            level.sendBlockUpdated(snapshot.getPos(), snapshot.getState(), current, Block.UPDATE_ALL);
            level.updateNeighborsAt(snapshot.getPos(), current.getBlock());
        }
        MultiblockBuilderItem.select(player.getItemInHand(hand), definition, rotation, autoForm);
        // AE2 gives ae2_placed. Without autoForm the result is placed. With an empty formation it
        // is manual_form. Otherwise Pneumatic, then Mekanism, then Immersive formation is tried,
        // giving formed or form_failed. Since the placement already committed, a failed formation
        // still sends a true result.
        String result = "placed";
        if (Ae2BuilderProvider.reviewed(definition)) {
            result = "ae2_placed";
        } else if (autoForm) {
            if (definition.formation().isEmpty()) {
                result = "manual_form";
            } else {
                try {
                    result = (PneumaticBuilderProvider.reviewed(definition)
                        ? PneumaticBuilderProvider.form(player, definition, origin, rotation)
                        : MekanismLayouts.reviewed(definition)
                        ? MekanismBuilderProvider.form(player, definition, origin, rotation)
                        : ImmersiveBuilderProvider.form(player, player.getItemInHand(hand),
                            definition, origin, rotation))
                        ? "formed" : "form_failed";
                } catch (RuntimeException | LinkageError exception) {
                    LogUtils.getLogger().error("Native multiblock formation failed after placement", exception);
                    result = "form_failed";
                }
            }
        }
        tell(player, Component.translatable("builder.engineerstoolkit." + result));
        PacketDistributor.sendToPlayer(player, new BuilderNetwork.ResultPayload(true));
    }

    private static String gapReason(MultiblockDefinition definition) {
        // Pneumatic-reviewed definitions get their own gap message, and every other isolation
        // failure uses machine_gap.
        return PneumaticBuilderProvider.reviewed(definition) ? "pneumatic_gap" : "machine_gap";
    }

    private static void tell(ServerPlayer player, Component message) {
        player.displayClientMessage(message, true);
    }

    /**
     * Shows the keyed reason on the action bar and sends the client a false result.
     */
    private static void fail(ServerPlayer player, String reason) {
        tell(player, Component.translatable("builder.engineerstoolkit." + reason));
        PacketDistributor.sendToPlayer(player, new BuilderNetwork.ResultPayload(false));
    }

    /**
     * Unwinds the placement with a translation-key suffix that fail shows to the player.
     */
    private static final class Rejected extends RuntimeException {
        final String key;
        Rejected(String key) { this.key = key; }
    }
}
