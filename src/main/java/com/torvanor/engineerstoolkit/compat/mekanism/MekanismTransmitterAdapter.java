/*
 * Copies and pastes a Mekanism transmitter's settings as an NBT compound: per-side connection
 * modes, the redstone-sensitivity flag, the colour and the diversion modes, as each transmitter
 * type has them. copy snapshots the clicked tile and records an anchor side. paste validates the
 * compound, checks that the transmitter type matches, turns the per-side arrays from the copied
 * anchor to the target's anchor, then applies them. validate fixes the exact key set for each type
 * and runs on every snapshot, on paste input and in describe, so apply and describe index arrays
 * without further checks. A paste that throws, or does not read back as requested, reapplies the
 * tile's earlier snapshot.
 */
package com.torvanor.engineerstoolkit.compat.mekanism;

import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mekanism.api.RelativeSide;
import mekanism.api.security.IBlockSecurityUtils;
import mekanism.api.text.EnumColor;
import mekanism.common.block.states.TransmitterType;
import mekanism.common.block.transmitter.BlockTransmitter;
import mekanism.common.content.network.InventoryNetwork;
import mekanism.common.content.network.transmitter.DiversionTransporter;
import mekanism.common.content.network.transmitter.IUpgradeableTransmitter;
import mekanism.common.content.network.transmitter.LogisticalTransporter;
import mekanism.common.content.network.transmitter.LogisticalTransporterBase;
import mekanism.common.content.network.transmitter.Transmitter;
import mekanism.common.content.transporter.PathfinderCache;
import mekanism.common.lib.transmitter.ConnectionType;
import mekanism.common.tile.transmitter.TileEntityTransmitter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;

public final class MekanismTransmitterAdapter implements ConfigurationAdapter {
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "mekanism_transmitter");
    /**
     * These are the NBT keys of the settings compound. validate accepts exactly TYPE and
     * CONNECTIONS plus the keys that depend on the type, with ANCHOR_SIDE optional.
     */
    private static final String TYPE = "TransmitterType";
    private static final String CONNECTIONS = "Connections";
    private static final String ANCHOR_SIDE = "AnchorSide";
    private static final String REDSTONE = "RedstoneSensitive";
    private static final String COLOR = "Color";
    private static final String DIVERSION = "DiversionModes";
    /**
     * Display labels indexed by the ConnectionType ordinal stored in CONNECTIONS. describe looks
     * them up with no bounds check of its own and relies on validate's range of zero up to the
     * ConnectionType count.
     */
    private static final String[] MODES = {"Normal", "Push", "Pull", "Disconnected"};
    /**
     * Labels indexed by the DiversionControl ordinal stored in DIVERSION, which describe shows as
     * each side's redstone condition.
     */
    private static final String[] REDSTONE_MODES = {"Ignored", "High", "Low"};

    @Override public ResourceLocation id() {
        return ID;
    }

    /**
     * Matches only when the clicked block's registry namespace is one MekanismCompatibility
     * accepts and its block entity is a transmitter tile.
     */
    @Override public boolean supports(UseOnContext context) {
        return MekanismCompatibility.supportedNamespace(BuiltInRegistries.BLOCK
                .getKey(context.getLevel().getBlockState(context.getClickedPos()).getBlock()).getNamespace())
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TileEntityTransmitter;
    }

    /**
     * Refuses a use with no player before asking Mekanism's block security whether that player may
     * access the clicked position.
     */
    @Override public boolean mayAccess(UseOnContext context) {
        return context.getPlayer() != null && IBlockSecurityUtils.INSTANCE.canAccess(
                context.getPlayer(), context.getLevel(), context.getClickedPos());
    }

    /**
     * Checks the block the settings were copied from: it needs a supported namespace, a registered
     * block id and a BlockTransmitter instance. The exact transmitter type is compared later, in
     * paste.
     */
    @Override public boolean canPasteFrom(UseOnContext context, ResourceLocation sourceBlock) {
        return MekanismCompatibility.supportedNamespace(sourceBlock.getNamespace())
                && BuiltInRegistries.BLOCK.containsKey(sourceBlock)
                && BuiltInRegistries.BLOCK.get(sourceBlock) instanceof BlockTransmitter;
    }

    /**
     * Used by copy and paste so that a block entity that is not a transmitter ends in a
     * ConfigurationException with the unsupported message.
     */
    private static TileEntityTransmitter requireTile(UseOnContext context) {
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof TileEntityTransmitter tile)
            return tile;
        throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.unsupported");
    }

    @Override public CompoundTag copy(UseOnContext context) {
        TileEntityTransmitter tile = requireTile(context);
        CompoundTag settings = snapshot(tile);
        // The anchor is stored as a Direction ordinal from 0 to 5, so paste can turn the per-side
        // arrays to match the target's own reference side.
        settings.putInt(ANCHOR_SIDE, connectionSide(context, tile, true).ordinal());
        return settings;
    }

    // Picks the reference side: a single attached machine, then the side looked at, then a single pulling side.
    private static Direction connectionSide(UseOnContext context, TileEntityTransmitter tile, boolean copying) {
        // Copying and pasting share the first two choices, so settings copied beside one machine
        // paste turned toward the one machine beside the target. Only copying falls back to a
        // single PULL side. With two or more PULL sides, or none, the clicked face is used.
        Direction machine = singleMachineSide(tile);
        if (machine != null) return machine;
        Direction clicked = tile.getSideLookingAt(context.getPlayer());
        if (clicked != null) return clicked;
        if (copying) {
            Direction extract = null;
            for (Direction side : Direction.values()) {
                if (tile.getTransmitter().getConnectionTypeRaw(side) != ConnectionType.PULL) continue;
                // A second PULL side makes the pulling side ambiguous, so the clicked face is
                // returned at once.
                if (extract != null) return context.getClickedFace();
                extract = side;
            }
            if (extract != null) return extract;
        }
        return context.getClickedFace();
    }

    /**
     * Returns the one side with a loaded, non-transmitter neighbour that the acceptor cache
     * reports as connected. It returns null when there are none, or two or more. Unloaded
     * neighbour positions are skipped before any block entity lookup.
     */
    private static Direction singleMachineSide(TileEntityTransmitter tile) {
        Direction result = null;
        for (Direction side : Direction.values()) {
            BlockPos neighbour = tile.getBlockPos().relative(side);
            if (!tile.getLevel().hasChunkAt(neighbour) || tile.getLevel().getBlockEntity(neighbour)
                    instanceof TileEntityTransmitter) continue;
            if (tile.getTransmitter().getAcceptorCache().getConnectedAcceptor(side) == null) continue;
            if (result != null) return null;
            result = side;
        }
        return result;
    }

    /**
     * Returns a copy without ANCHOR_SIDE in every case, because paste compares this result against
     * the tile's fresh snapshot, which never has that key. Settings copied without an anchor are
     * applied unchanged, on world directions.
     */
    private static CompoundTag alignToConnection(
            UseOnContext context, CompoundTag settings, TileEntityTransmitter tile) {
        CompoundTag aligned = settings.copy();
        aligned.remove(ANCHOR_SIDE);
        if (!settings.contains(ANCHOR_SIDE)) return aligned;
        Direction destination = connectionSide(context, tile, false);
        // validate has already range-checked this ordinal before paste calls this method.
        Direction source = Direction.values()[settings.getInt(ANCHOR_SIDE)];
        aligned.putIntArray(CONNECTIONS, rotate(settings.getIntArray(CONNECTIONS), source, destination));
        if (settings.contains(DIVERSION)) {
            aligned.putIntArray(DIVERSION, rotate(settings.getIntArray(DIVERSION), source, destination));
        }
        return aligned;
    }

    /**
     * Moves each side's value to the side that stands in the same place relative to destination as
     * it stood relative to source. The anchor's own value lands on destination, and when source
     * equals destination the array comes back unchanged. modes must have one entry per Direction,
     * which validate ensures.
     */
    private static int[] rotate(int[] modes, Direction source, Direction destination) {
        int[] rotated = new int[modes.length];
        for (Direction side : Direction.values()) {
            Direction target = RelativeSide.fromDirections(source, side).getDirection(destination);
            rotated[target.ordinal()] = modes[side.ordinal()];
        }
        return rotated;
    }

    /**
     * Reads the tile into the layout validate accepts: connection and diversion modes as enum
     * ordinals indexed by Direction ordinal, and the colour as an EnumColor ordinal or -1 for
     * none. Running validate here makes copy, and paste's read-back, fail when a transmitter's
     * keys do not match the required set for its type.
     */
    private static CompoundTag snapshot(TileEntityTransmitter tile) {
        Transmitter<?, ?, ?> transmitter = tile.getTransmitter();
        CompoundTag settings = new CompoundTag();
        settings.putString(TYPE, tile.getTransmitterType().name());
        int[] connections = new int[Direction.values().length];
        for (Direction side : Direction.values())
            connections[side.ordinal()] = transmitter.getConnectionTypeRaw(side).ordinal();
        settings.putIntArray(CONNECTIONS, connections);
        if (transmitter.handlesRedstone()) settings.putBoolean(REDSTONE, redstoneSensitive(transmitter));
        if (hasColour(transmitter)) {
            EnumColor colour = colour(transmitter);
            settings.putInt(COLOR, colour == null ? -1 : colour.ordinal());
        }
        if (transmitter instanceof DiversionTransporter diversion) {
            int[] modes = new int[Direction.values().length];
            for (Direction side : Direction.values())
                modes[side.ordinal()] = diversion.modes[side.ordinal()].ordinal();
            settings.putIntArray(DIVERSION, modes);
        }
        validate(settings);
        return settings;
    }

    /**
     * Logistical transporters always carry a colour. Other transmitters carry one only when the
     * extras integration is available and MekanismExtrasAccess reports one.
     */
    private static boolean hasColour(Transmitter<?, ?, ?> transmitter) {
        return transmitter instanceof LogisticalTransporter
                || MekanismCompatibility.extrasAvailable()
                && MekanismExtrasAccess.hasColour(transmitter);
    }

    private static EnumColor colour(Transmitter<?, ?, ?> transmitter) {
        if (transmitter instanceof LogisticalTransporter transporter) return transporter.getColor();
        return MekanismExtrasAccess.colour(transmitter);
    }

    /**
     * Reads the flag from an upgradeable transmitter's upgrade data, or else from
     * MekanismExtrasAccess when the extras integration is available. Any other transmitter makes
     * the copy or paste fail as invalid.
     */
    private static boolean redstoneSensitive(Transmitter<?, ?, ?> transmitter) {
        if (transmitter instanceof IUpgradeableTransmitter<?> upgradeable)
            return upgradeable.getUpgradeData().redstoneReactive;
        if (MekanismCompatibility.extrasAvailable())
            return MekanismExtrasAccess.redstoneSensitive(transmitter);
        throw ConfigurationException.invalid();
    }

    /**
     * Validation and the type check both run before any change, so a malformed or mismatched
     * compound leaves the tile untouched.
     */
    @Override public void paste(UseOnContext context, CompoundTag settings) {
        TransmitterType family = validate(settings);
        TileEntityTransmitter tile = requireTile(context);
        if (family != tile.getTransmitterType())
            throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.mismatch");
        CompoundTag aligned = alignToConnection(context, settings, tile);
        // Taken before apply so that rollback can write back the exact earlier state.
        CompoundTag original = snapshot(tile);
        // Restore the previous state if applying fails or does not produce the requested settings.
        try {
            apply(context, tile, aligned);
            // The read-back compares every key. A setter that ignores a value, such as a redstone
            // right-click that lands on the wrong state, therefore still triggers rollback.
            if (!snapshot(tile).equals(aligned)) throw ConfigurationException.invalid();
        } catch (RuntimeException failure) {
            try {
                apply(context, tile, original);
            } catch (RuntimeException rollbackFailure) {
                // A failing rollback is attached to the first error, so the caller still sees why
                // the paste failed.
                failure.addSuppressed(rollbackFailure);
            }
            throw failure;
        }
    }

    /**
     * Serves both the aligned paste and the rollback snapshot. Both have passed validate, so array
     * lengths and ordinals are in range.
     */
    private static void apply(UseOnContext context, TileEntityTransmitter tile, CompoundTag settings) {
        Transmitter<?, ?, ?> transmitter = tile.getTransmitter();
        int[] connections = settings.getIntArray(CONNECTIONS);
        for (Direction side : Direction.values()) {
            ConnectionType mode = ConnectionType.values()[connections[side.ordinal()]];
            // Unchanged sides are skipped, so onModeChange runs only for sides whose mode really
            // changes.
            if (transmitter.getConnectionTypeRaw(side) == mode) continue;
            transmitter.setConnectionTypeRaw(side, mode);
            transmitter.onModeChange(side);
        }
        // No direct setter is used. One right-click on the clicked face is made only when the flag
        // differs, and paste's read-back catches it if the flag did not end as requested.
        if (settings.contains(REDSTONE) && redstoneSensitive(transmitter) != settings.getBoolean(REDSTONE))
            transmitter.onRightClick(context.getPlayer(), context.getClickedFace());
        if (hasColour(transmitter)) {
            int index = settings.getInt(COLOR);
            // -1 is the stored form of no colour, so it maps to null.
            EnumColor color = index == -1 ? null : EnumColor.values()[index];
            if (colour(transmitter) != color) {
                if (transmitter instanceof LogisticalTransporter transporter) transporter.setColor(color);
                else MekanismExtrasAccess.colour(transmitter, color);
                // Only a colour that actually changed, on a transporter that has a network, marks
                // that network as changed in the pathfinder cache.
                if (transmitter instanceof LogisticalTransporterBase baseTransporter
                        && baseTransporter.hasTransmitterNetwork())
                    PathfinderCache.onChanged(new InventoryNetwork[]{
                            baseTransporter.getTransmitterNetwork()});
            }
        }
        if (transmitter instanceof DiversionTransporter diversion) {
            int[] modes = settings.getIntArray(DIVERSION);
            for (Direction side : Direction.values())
                diversion.updateMode(side, DiversionTransporter.DiversionControl.values()[modes[side.ordinal()]]);
        }
        // Once all changes are made, the connections are refreshed, the change is announced
        // through notifyTileChange, the tile is marked changed and an update packet is sent.
        transmitter.refreshConnections();
        transmitter.notifyTileChange();
        tile.setChanged();
        tile.sendUpdatePacket();
    }

    /**
     * Rejects anything other than the exact layout that snapshot writes for the named type. The
     * returned type lets paste compare it with the target tile.
     */
    private static TransmitterType validate(CompoundTag settings) {
        if (!settings.contains(TYPE, Tag.TAG_STRING)) throw ConfigurationException.invalid();
        TransmitterType type;
        try {
            type = TransmitterType.valueOf(settings.getString(TYPE));
        } catch (IllegalArgumentException exception) {
            throw ConfigurationException.invalid();
        }
        Set<String> required = new HashSet<>(Set.of(TYPE, CONNECTIONS));
        // Logistical transporters need a colour, diversion transporters need their per-side modes,
        // restrictive transporters need nothing extra, and every other type needs the redstone
        // flag.
        switch (type) {
            case LOGISTICAL_TRANSPORTER -> required.add(COLOR);
            case DIVERSION_TRANSPORTER -> required.add(DIVERSION);
            case RESTRICTIVE_TRANSPORTER -> {}
            default -> required.add(REDSTONE);
        }
        // ANCHOR_SIDE is optional. When present, it is added to the required set so the exact key
        // match below still passes, and it must be an int from 0 to 5.
        if (settings.contains(ANCHOR_SIDE)) {
            required.add(ANCHOR_SIDE);
            if (!settings.contains(ANCHOR_SIDE, Tag.TAG_INT)
                    || settings.getInt(ANCHOR_SIDE) < 0
                    || settings.getInt(ANCHOR_SIDE) >= Direction.values().length)
                throw ConfigurationException.invalid();
        }
        // Set equality rejects both missing keys and unexpected ones.
        if (!settings.getAllKeys().equals(required)) throw ConfigurationException.invalid();
        validateModes(settings, CONNECTIONS, ConnectionType.values().length);
        // The flag must be a byte tag holding 0 or 1. Any other tag type or value is refused.
        if (required.contains(REDSTONE)
                && (!(settings.get(REDSTONE) instanceof ByteTag flag)
                || flag.getAsByte() != 0 && flag.getAsByte() != 1))
            throw ConfigurationException.invalid();
        // The colour runs from -1, meaning none, up to the last EnumColor ordinal.
        if (required.contains(COLOR)
                && (!settings.contains(COLOR, Tag.TAG_INT) || settings.getInt(COLOR) < -1
                || settings.getInt(COLOR) >= EnumColor.values().length))
            throw ConfigurationException.invalid();
        if (required.contains(DIVERSION))
            validateModes(settings, DIVERSION, DiversionTransporter.DiversionControl.values().length);
        return type;
    }

    /**
     * Requires an int array with one entry per Direction, each a valid ordinal below count. For
     * CONNECTIONS, for example, that is six entries, each below the ConnectionType count.
     */
    private static void validateModes(CompoundTag settings, String key, int count) {
        if (!settings.contains(key, Tag.TAG_INT_ARRAY)) throw ConfigurationException.invalid();
        int[] modes = settings.getIntArray(key);
        if (modes.length != Direction.values().length) throw ConfigurationException.invalid();
        for (int mode : modes)
            if (mode < 0 || mode >= count) throw ConfigurationException.invalid();
    }

    /**
     * Validates first so the array lookups below stay in range. Lists the anchoring rule, then one
     * line per side in Direction order with the diversion condition appended when present, then
     * the redstone flag and the colour.
     */
    @Override public List<String> describe(CompoundTag settings) {
        validate(settings);
        List<String> lines = new ArrayList<>();
        lines.add(settings.contains(ANCHOR_SIDE) ? "Aligns to destination connection" : "Sides use world directions");
        int[] connections = settings.getIntArray(CONNECTIONS);
        for (Direction side : Direction.values()) {
            String line = side.getName() + ": " + MODES[connections[side.ordinal()]];
            if (settings.contains(DIVERSION))
                line += "; redstone " + REDSTONE_MODES[settings.getIntArray(DIVERSION)[side.ordinal()]];
            lines.add(line);
        }
        if (settings.contains(REDSTONE))
            lines.add("Redstone sensitive: " + (settings.getBoolean(REDSTONE) ? "ON" : "OFF"));
        if (settings.contains(COLOR)) {
            int index = settings.getInt(COLOR);
            lines.add("Colour: " + (index < 0 ? "None"
                                                : EnumColor.values()[index].getColoredName().getString()));
        }
        return lines;
    }
}
