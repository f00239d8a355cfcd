/*
 * Copies and pastes an EnderIO machine's per-side IO modes, redstone control, alloy smelter mode
 * and a requested capacitor as an NBT profile. copy builds the profile from snapshot plus
 * EnderIOCapacitorTransfer.capture. pasteWithFeedback validates the profile and requires the same
 * keys as the target's own snapshot. It then applies the profile through apply, re-reads the
 * machine with snapshot to confirm it, and only after that installs the capacitor and syncs. Side
 * modes are stored relative to the machine's facing, so a profile taken from one machine maps onto
 * another that is turned a different way. A failure once changes have begun rolls back the
 * capacitor plan and reapplies the original snapshot.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import com.enderio.enderio.api.io.IOConfigurable;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.content.machines.alloy.AlloySmelterBlockEntity;
import com.enderio.enderio.content.machines.alloy.AlloySmelterMode;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyMachineBlockEntity;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.PipeOrientation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** EnderIO machine IO modes and alloy smelter mode. */
public final class EnderIOMachineAdapter implements ConfigurationAdapter {
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "enderio_machine");
    /**
     * The only keys a profile may hold; validate rejects any other key. snapshot produces Sides,
     * Redstone and AlloyMode, and copy adds RequestedCapacitor.
     */
    private static final Set<String> KEYS = Set.of("Sides", "Redstone", "AlloyMode", "RequestedCapacitor");
    /**
     * The exact key set required inside Sides, matching Direction.getName for all six directions,
     * so a profile with a missing or extra side is rejected.
     */
    private static final Set<String> SIDE_KEYS =
            Set.of("down", "up", "north", "south", "west", "east");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean supports(UseOnContext context) {
        // A tile qualifies only if its block is registered under the enderio namespace, it is one
        // of the two machine base types, and it has something to configure: mutable IO or redstone
        // control.
        BlockEntity tile = context.getLevel().getBlockEntity(context.getClickedPos());
        return tile != null
                && BuiltInRegistries.BLOCK.getKey(tile.getBlockState().getBlock()).getNamespace()
                        .equals("enderio")
                && (tile instanceof MachineBlockEntity || tile instanceof LegacyMachineBlockEntity)
                && (((IOConfigurable) tile).isIOConfigMutable() || supportsRedstone(tile));
    }

    private BlockEntity requireMachine(UseOnContext context) {
        // Throws the generic invalid error when the clicked block is not a supported machine, then
        // looks the tile up again for the caller.
        if (!supports(context)) throw ConfigurationException.invalid();
        return context.getLevel().getBlockEntity(context.getClickedPos());
    }

    private static boolean supportsRedstone(BlockEntity tile) {
        // Each of these helpers checks for the modern type and otherwise casts to the legacy type,
        // so it must only be given tiles that passed supports.
        return tile instanceof MachineBlockEntity modern
                ? modern.supportsRedstoneControl()
                : ((LegacyMachineBlockEntity) tile).supportsRedstoneControl();
    }

    private static RedstoneControl redstone(BlockEntity tile) {
        return tile instanceof MachineBlockEntity modern
                ? modern.getRedstoneControl()
                : ((LegacyMachineBlockEntity) tile).getRedstoneControl();
    }

    private static void setRedstone(BlockEntity tile, RedstoneControl control) {
        if (tile instanceof MachineBlockEntity modern) modern.setRedstoneControl(control);
        else ((LegacyMachineBlockEntity) tile).setRedstoneControl(control);
    }

    private static Direction facing(BlockEntity tile) {
        BlockState state = tile.getBlockState();
        // A machine without a horizontal facing property is treated as facing south, and its modes
        // are rotated as if from a south-facing front.
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                : Direction.SOUTH;
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        BlockEntity tile = requireMachine(context);
        // The capacitor entry is added after snapshot, so snapshot on its own, which paste uses
        // for rollback and verification, never contains RequestedCapacitor.
        CompoundTag result = snapshot(tile);
        result.put("RequestedCapacitor", EnderIOCapacitorTransfer.capture(context, tile));
        return result;
    }

    private static CompoundTag snapshot(BlockEntity tile) {
        CompoundTag result = new CompoundTag();
        IOConfigurable io = (IOConfigurable) tile;
        if (io.isIOConfigMutable()) {
            // Holds the IOMode ordinal of each world side, indexed by Direction ordinal (down, up,
            // north, south, west, east).
            int[] world = new int[6];
            for (Direction side : Direction.values()) {
                world[side.ordinal()] = io.getIOMode(side).ordinal();
            }
            // Rotates from the machine's facing to north, so the stored names describe sides
            // relative to a north-facing front; describe labels north as Front.
            int[] relative = PipeOrientation.rotate(world, facing(tile), Direction.NORTH);
            CompoundTag sides = new CompoundTag();
            for (Direction side : Direction.values()) {
                // Modes are stored as enum names rather than ordinals, so validate can check each
                // one with valueOf.
                sides.putString(side.getName(), IOMode.values()[relative[side.ordinal()]].name());
            }
            result.put("Sides", sides);
        }
        if (supportsRedstone(tile)) result.putString("Redstone", redstone(tile).name());
        if (tile instanceof AlloySmelterBlockEntity alloy) result.putString("AlloyMode", alloy.getMode().name());
        // A machine with no mutable IO, no redstone control and no alloy mode would give an empty
        // tag, which validate rejects here.
        validate(result);
        return result;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name, and the catch turns that into
     * the same invalid error as a structural fault.
     */
    private static void validate(CompoundTag settings) {
        // An empty tag or any key outside KEYS fails first. A profile may leave out any of the
        // four keys, as long as at least one remains.
        if (settings.isEmpty() || !KEYS.containsAll(settings.getAllKeys())) {
            throw ConfigurationException.invalid();
        }
        try {
            if (settings.contains("Sides")) {
                // contains with a type argument also checks the tag type, so a Sides value that is
                // not a compound is rejected rather than read as empty.
                if (!settings.contains("Sides", Tag.TAG_COMPOUND)) {
                    throw ConfigurationException.invalid();
                }
                CompoundTag sides = settings.getCompound("Sides");
                // Comparing the whole key set rejects both missing and extra sides.
                if (!sides.getAllKeys().equals(SIDE_KEYS)) {
                    throw ConfigurationException.invalid();
                }
                for (String side : SIDE_KEYS) {
                    if (!sides.contains(side, Tag.TAG_STRING)) {
                        throw ConfigurationException.invalid();
                    }
                    // Called only for its exception. A name with the wrong case, such as "push"
                    // for PUSH, throws IllegalArgumentException, and the catch below turns that
                    // into the invalid error.
                    IOMode.valueOf(sides.getString(side));
                }
            }
            if (settings.contains("Redstone")) {
                if (!settings.contains("Redstone", Tag.TAG_STRING)) {
                    throw ConfigurationException.invalid();
                }
                RedstoneControl.valueOf(settings.getString("Redstone"));
            }
            if (settings.contains("AlloyMode")) {
                if (!settings.contains("AlloyMode", Tag.TAG_STRING)) {
                    throw ConfigurationException.invalid();
                }
                AlloySmelterMode.valueOf(settings.getString("AlloyMode"));
            }
            if (settings.contains("RequestedCapacitor")) {
                if (!settings.contains("RequestedCapacitor", Tag.TAG_COMPOUND)) {
                    throw ConfigurationException.invalid();
                }
                // The nested capacitor request is checked by EnderIOCapacitorTransfer's own rules.
                EnderIOCapacitorTransfer.validate(settings.getCompound("RequestedCapacitor"));
            }
        } catch (IllegalArgumentException ignored) {
            throw ConfigurationException.invalid();
        }
    }

    /**
     * Reverses the rotation done in snapshot. Side names relative to a north front are turned back
     * to the machine's facing and returned as IOMode ordinals, indexed by world Direction ordinal.
     * The settings must already have passed validate.
     */
    private static int[] worldModes(BlockEntity tile, CompoundTag settings) {
        int[] relative = new int[6];
        CompoundTag sides = settings.getCompound("Sides");
        for (Direction side : Direction.values()) {
            relative[side.ordinal()] = IOMode.valueOf(sides.getString(side.getName())).ordinal();
        }
        return PipeOrientation.rotate(relative, Direction.NORTH, facing(tile));
    }

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        // The feedback component is discarded here.
        pasteWithFeedback(context, settings);
    }

    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag settings) {
        // Validation runs before anything in the world is touched, so a malformed profile fails
        // with no side effects.
        validate(settings);
        BlockEntity tile = requireMachine(context);
        IOConfigurable io = (IOConfigurable) tile;
        // The machine's current state, kept for the key comparison and for the rollback in the
        // catch below.
        CompoundTag original = snapshot(tile);
        CompoundTag configuration = settings.copy();
        // configuration is the part that is later compared against snapshot, which never carries
        // the capacitor key.
        configuration.remove("RequestedCapacitor");
        // When no capacitor was requested, getCompound yields an empty compound, and prepare
        // receives that.
        EnderIOCapacitorTransfer.Plan capacitor = EnderIOCapacitorTransfer.prepare(
                context, tile, settings.getCompound("RequestedCapacitor"));

        // Requiring the same keys as the target's own snapshot rejects, for example, a profile
        // with AlloyMode pasted onto a machine that is not an alloy smelter. It also guarantees
        // that apply finds AlloyMode whenever the tile is an alloy smelter.
        if (!configuration.getAllKeys().equals(original.getAllKeys())) {
            throw ConfigurationException.invalid();
        }
        // Every side is checked with supportsIOMode before any change, so an unsupported mode
        // aborts with nothing applied.
        if (settings.contains("Sides")) {
            int[] modes = worldModes(tile, settings);
            for (Direction side : Direction.values()) {
                if (!io.supportsIOMode(side, IOMode.values()[modes[side.ordinal()]])) {
                    throw ConfigurationException.invalid();
                }
            }
        }
        try {
            apply(tile, configuration);
            // Re-reads the machine and compares it with the requested settings. A value that did
            // not take makes this throw, which triggers the rollback.
            if (!snapshot(tile).equals(configuration)) throw ConfigurationException.invalid();
            // The capacitor is installed only once the configuration has been confirmed.
            capacitor.install();
            sync(tile);
            capacitor.dropReturns();
            return capacitor.feedback();
        } catch (RuntimeException failure) {
            // Every restoration step is best-effort; its failures are kept as suppressed.
            try {
                // The two separate try blocks keep a failing capacitor rollback from skipping the
                // reapply of the original snapshot.
                capacitor.rollback();
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            try {
                apply(tile, original);
                sync(tile);
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            throw failure;
        }
    }

    private static void apply(BlockEntity tile, CompoundTag settings) {
        IOConfigurable io = (IOConfigurable) tile;
        if (settings.contains("Sides")) {
            int[] modes = worldModes(tile, settings);
            for (Direction side : Direction.values()) {
                IOMode desired = IOMode.values()[modes[side.ordinal()]];
                // A setter is called only when the value differs, so unchanged settings cause no
                // setter call.
                if (io.getIOMode(side) != desired) {
                    io.setIOMode(side, desired);
                }
            }
        }
        if (settings.contains("Redstone")) {
            RedstoneControl desired = RedstoneControl.valueOf(settings.getString("Redstone"));
            if (redstone(tile) != desired) setRedstone(tile, desired);
        }
        if (tile instanceof AlloySmelterBlockEntity alloy) {
            // AlloyMode is read without a contains check. The key-set check in pasteWithFeedback,
            // and the original snapshot used for rollback, both ensure the key is present for
            // alloy smelters.
            AlloySmelterMode desired = AlloySmelterMode.valueOf(settings.getString("AlloyMode"));
            if (alloy.getMode() != desired) alloy.setMode(desired);
        }
    }

    /**
     * Capabilities are invalidated because side handlers depend on IO modes. UPDATE_ALL notifies
     * neighbours and sends the change to clients. Legacy machines also need their own sync.
     */
    private static void sync(BlockEntity tile) {
        tile.setChanged();
        Level level = tile.getLevel();
        level.invalidateCapabilities(tile.getBlockPos());
        level.sendBlockUpdated(tile.getBlockPos(), tile.getBlockState(), tile.getBlockState(), Block.UPDATE_ALL);
        if (tile instanceof LegacyMachineBlockEntity legacy) legacy.sync();
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        validate(settings);
        List<String> lines = new ArrayList<>();
        if (settings.contains("Sides")) {
            lines.add("Sides relative to machine front");
            // Labels are indexed by Direction ordinal and match the rotation done in snapshot,
            // with north as Front.
            String[] labels = {"Bottom", "Top", "Front", "Back", "Left", "Right"};
            for (Direction side : Direction.values()) {
                // NONE is shown as Passive, and each other mode gets its own label.
                String mode = switch (IOMode.valueOf(settings.getCompound("Sides").getString(side.getName()))) {
                    case NONE -> "Passive";
                    case PUSH -> "Push";
                    case PULL -> "Pull";
                    case BOTH -> "Push / pull";
                    case DISABLED -> "Disabled";
                };
                lines.add(labels[side.ordinal()] + ": " + mode);
            }
        }
        if (settings.contains("Redstone")) {
            lines.add("Redstone: "
                    + settings.getString("Redstone").toLowerCase(java.util.Locale.ROOT).replace('_', ' '));
        }
        if (settings.contains("AlloyMode")) {
            lines.add("Smelting: " + settings.getString("AlloyMode").toLowerCase(java.util.Locale.ROOT));
        }
        if (settings.contains("RequestedCapacitor")) {
            lines.add(EnderIOCapacitorTransfer.describe(settings.getCompound("RequestedCapacitor")));
        }
        return lines;
    }
}
