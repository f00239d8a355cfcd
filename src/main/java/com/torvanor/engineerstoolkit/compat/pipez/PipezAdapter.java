/*
 * Copies a Pipez pipe's per-side extract and disconnect flags, an anchor side and upgrade settings
 * into a tag, then pastes that tag onto another pipe. On paste the stored sides are rotated so the
 * copied anchor lands on the target's connection side. Both checks and the post-write comparison
 * can fail, and a failure after writing starts restores upgrades and flags. describe turns a
 * validated tag into readable lines.
 */
package com.torvanor.engineerstoolkit.compat.pipez;

import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.PipeOrientation;

import de.maxhenkel.pipez.blocks.PipeBlock;
import de.maxhenkel.pipez.blocks.tileentity.PipeTileEntity;
import de.maxhenkel.pipez.blocks.tileentity.UpgradeTileEntity;

import java.util.ArrayList;
import java.util.Arrays;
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

public final class PipezAdapter implements ConfigurationAdapter {
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "pipez");
    private static final String SIDES = "Sides";
    private static final String ANCHOR = "AnchorSide";
    /**
     * Registry paths accepted by supports, and only in the "pipez" namespace.
     */
    private static final Set<String> BLOCKS =
            Set.of("item_pipe", "fluid_pipe", "energy_pipe", "gas_pipe", "universal_pipe");
    /**
     * Indexed by a side's two-bit value from snapshot: 0 neither, 1 extracting, 2 disconnected, 3
     * both, so value 3 reads "Extract (disconnected)".
     */
    private static final String[] MODES = {"Normal", "Extract", "Disconnected", "Extract (disconnected)"};

    @Override
    public ResourceLocation id() { return ID; }

    @Override
    public boolean supports(UseOnContext context) {
        var block = context.getLevel().getBlockState(context.getClickedPos()).getBlock();
        var key = BuiltInRegistries.BLOCK.getKey(block);
        // Both the block class and its registry key must match.
        return block instanceof PipeBlock && key.getNamespace().equals("pipez")
                && BLOCKS.contains(key.getPath());
    }

    /**
     * Checks only the block class, not the registry name that supports also checks.
     */
    private static PipeBlock requirePipe(UseOnContext context) {
        if (!(context.getLevel().getBlockState(context.getClickedPos()).getBlock() instanceof PipeBlock pipe)) {
            throw ConfigurationException.invalid();
        }
        return pipe;
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        var pipe = requirePipe(context);
        var tag = new CompoundTag();
        tag.putIntArray(SIDES, snapshot(context, pipe));
        tag.putInt(ANCHOR, connectionSide(context, pipe, true).ordinal());
        tag.put("UpgradeSettings", PipezUpgradeTransfer.capture(context, pipe));
        // Validating the freshly built tag makes a capture that disagrees with the modes fail at
        // copy time, not at paste.
        validate(tag);
        return tag;
    }

    // Per side: bit 0 = extracting, bit 1 = disconnected
    private static int[] snapshot(UseOnContext context, PipeBlock pipe) {
        // Indexed by Direction ordinal; each entry ends up between 0 and 3.
        int[] values = new int[6];
        for (var side : Direction.values()) {
            values[side.ordinal()] =
                    (pipe.isExtracting(context.getLevel(), context.getClickedPos(), side) ? 1 : 0)
                    | (pipe.isDisconnected(context.getLevel(), context.getClickedPos(), side) ? 2 : 0);
        }
        return values;
    }

    /**
     * Uses a single loaded, non-pipe neighbour the pipe can connect to. Otherwise it uses the pipe
     * part under the click, then, only when copying, the one extracting side, and finally the
     * clicked face. A pipe touching a chest only on north anchors to north.
     */
    private static Direction connectionSide(UseOnContext context, PipeBlock pipe, boolean copying) {
        Direction anchor = null;
        int connections = 0;
        for (var side : Direction.values()) {
            var neighbor = context.getClickedPos().relative(side);
            // hasChunkAt keeps the scan from reading neighbours in unloaded chunks.
            if (context.getLevel().hasChunkAt(neighbor)
                    && !(context.getLevel().getBlockState(neighbor).getBlock() instanceof PipeBlock)
                    && pipe.canConnectTo(context.getLevel(), context.getClickedPos(), side)) {
                anchor = side; connections++;
            }
        }
        if (connections == 1) return anchor;
        Direction selected = pipe.getSelection(context.getLevel().getBlockState(context.getClickedPos()),
                context.getLevel(), context.getClickedPos(), context.getClickLocation()).getKey();
        if (selected != null) return selected;
        if (copying) {
            Direction extract = null;
            for (var side : Direction.values()) {
                if (pipe.isExtracting(context.getLevel(), context.getClickedPos(), side)) {
                    // Two extracting sides give no single anchor, so the clicked face is used.
                    if (extract != null) return context.getClickedFace();
                    extract = side;
                }
            }
            if (extract != null) return extract;
        }
        return context.getClickedFace();
    }

    @Override
    public void paste(UseOnContext context, CompoundTag data) { pasteWithFeedback(context, data); }

    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag data) {
        validate(data);
        var pipe = requirePipe(context);
        // validate has already limited ANCHOR to 0..5, so this index is in range.
        var source = Direction.values()[data.getInt(ANCHOR)];
        var target = connectionSide(context, pipe, false);
        int[] configuration = PipeOrientation.rotate(data.getIntArray(SIDES), source, target);
        // Taken before any write; used for the upgrade plan, the extract-removal check and
        // rollback.
        int[] previous = snapshot(context, pipe);
        PipezUpgradeTransfer.Plan upgrades = data.contains("UpgradeSettings")
                ? PipezUpgradeTransfer.prepare(context, pipe, data.getCompound("UpgradeSettings"),
                        PipeOrientation.rotate(new int[]{0,1,2,3,4,5}, source, target), configuration, previous)
                : null;
        // Every side that will extract must be connectable; this throws before anything is
        // changed.
        for (var side : Direction.values()) {
            if ((configuration[side.ordinal()] & 1) != 0
                    && !pipe.canConnectTo(context.getLevel(), context.getClickedPos(), side)) {
                throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.pipez_needs_connection");
            }
        }
        var tile = pipe.getTileEntity(context.getLevel(), context.getClickedPos());
        // Refuses to turn off extraction on a side that still holds an upgrade item.
        if (tile instanceof UpgradeTileEntity upgradeHolder) {
            for (var side : Direction.values()) {
                if ((previous[side.ordinal()] & 1) != 0 && (configuration[side.ordinal()] & 1) == 0
                        && !upgradeHolder.getUpgradeItem(side).isEmpty()) {
                    throw new ConfigurationException("message.engineerstoolkit.configuration_gadget.pipez_remove_upgrade");
                }
            }
        }
        try {
            apply(context, pipe, configuration);
            // Rereads the flags; any mismatch with the requested configuration throws and triggers
            // the rollback below.
            if (!Arrays.equals(snapshot(context, pipe), configuration)) throw ConfigurationException.invalid();
            if (upgrades != null) { upgrades.install(); upgrades.dropReturns(); }
            return upgrades == null ? Component.translatable("message.engineerstoolkit.configuration_gadget.pasted")
                    : upgrades.feedback();
        } catch (RuntimeException error) {
            if (upgrades != null) { try { upgrades.rollback(); } catch (RuntimeException rollback) { error.addSuppressed(rollback); } }
            try {
                apply(context, pipe, previous);
            } catch (RuntimeException rollback) {
                error.addSuppressed(rollback);
            }
            throw error;
        }
    }

    /**
     * Each flag is written only when it differs from the current state, so unchanged sides are not
     * touched. The neighbour update, dirty marking and tile sync afterwards run even when nothing
     * changed.
     */
    private static void apply(UseOnContext context, PipeBlock pipe, int[] configuration) {
        // First pass sets the flags that should be on, second pass clears the ones that should be off
        for (boolean turnOn : new boolean[]{true, false}) {
            for (var side : Direction.values()) {
                boolean extracting = (configuration[side.ordinal()] & 1) != 0;
                boolean disconnected = (configuration[side.ordinal()] & 2) != 0;
                if (extracting == turnOn
                        && pipe.isExtracting(context.getLevel(), context.getClickedPos(), side) != extracting) {
                    pipe.setExtracting(context.getLevel(), context.getClickedPos(), side, extracting);
                }
                if (disconnected == turnOn
                        && pipe.isDisconnected(context.getLevel(), context.getClickedPos(), side) != disconnected) {
                    pipe.setDisconnected(context.getLevel(), context.getClickedPos(), side, disconnected);
                }
            }
        }
        context.getLevel().neighborChanged(context.getClickedPos(), pipe, context.getClickedPos());
        PipeTileEntity.markPipesDirty(context.getLevel(), context.getClickedPos());
        var tile = pipe.getTileEntity(context.getLevel(), context.getClickedPos());
        if (tile != null) {
            tile.setChanged();
            tile.syncData();
        }
    }

    private static void validate(CompoundTag data) {
        // The key set must match exactly, so any extra key makes the tag invalid.
        var expected = data.contains("UpgradeSettings")
                ? Set.of(SIDES, ANCHOR, "UpgradeSettings") : Set.of(SIDES, ANCHOR);
        if (!data.getAllKeys().equals(expected)
                || !data.contains(SIDES, Tag.TAG_INT_ARRAY) || !data.contains(ANCHOR, Tag.TAG_INT)
                || data.getInt(ANCHOR) < 0 || data.getInt(ANCHOR) >= 6) {
            throw ConfigurationException.invalid();
        }
        var modes = data.getIntArray(SIDES);
        // Exactly six entries, one per Direction, each 0..3, so MODES lookups in describe stay in
        // range.
        if (modes.length != 6) throw ConfigurationException.invalid();
        for (var mode : modes) {
            if (mode < 0 || mode > 3) throw ConfigurationException.invalid();
        }
        if (data.contains("UpgradeSettings")) {
            if (!data.contains("UpgradeSettings", Tag.TAG_COMPOUND)) throw ConfigurationException.invalid();
            // Upgrade data is checked against the modes it will be pasted with.
            PipezUpgradeTransfer.validate(data.getCompound("UpgradeSettings"), modes);
        }
    }

    @Override
    public List<String> describe(CompoundTag data) {
        // Validating first guarantees six in-range modes before MODES is indexed.
        validate(data);
        var lines = new ArrayList<String>();
        lines.add("Aligns to destination connection");
        var modes = data.getIntArray(SIDES);
        for (var side : Direction.values()) {
            lines.add(side.getName() + ": " + MODES[modes[side.ordinal()]]);
        }
        if (data.contains("UpgradeSettings")) {
            var upgrades = data.getCompound("UpgradeSettings");
            int filters = 0;
            for (var side : Direction.values()) {
                if (upgrades.contains(side.getName())) {
                    var upgrade = upgrades.getCompound(side.getName());
                    // A "NONE" tier gets no line, but that side's filters are still counted.
                    if (!upgrade.getString("Tier").equals("NONE")) {
                        lines.add(side.getName() + " upgrade: " + upgrade.getString("Tier").toLowerCase(Locale.ROOT));
                    }
                    var types = upgrade.getCompound("Types");
                    for (var key : types.getAllKeys()) {
                        // Sums the filter lists of every type on every side present, giving one
                        // total.
                        filters += types.getCompound(key).getList("Filters", Tag.TAG_COMPOUND).size();
                    }
                }
            }
            lines.add("Filters: " + filters + "; includes redstone/distribution");
        } else {
            lines.add("Connections only; copy again for filters/upgrades");
        }
        return lines;
    }
}
