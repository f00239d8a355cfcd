/*
 * Copies the Ender IO conduit connection settings of one side of a conduit bundle into NBT and
 * pastes them onto a side of another bundle. copy picks a side, then encodes each configurable
 * conduit's connection config with the generic codec and adds any captured filters. paste
 * validates the tag and maps each saved conduit to a compatible conduit in the target bundle. It
 * then snapshots the current state, installs filters and configs, reads them back and syncs the
 * block. On any runtime failure it restores the snapshot and rethrows. describe renders the same
 * tag as text, and validate and decode are shared so malformed data is rejected before anything
 * reads it.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.connection.ConnectionStatus;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.content.conduits.bundle.ConduitBundleBlockEntity;
import com.enderio.enderio.content.conduits.type.energy.EnergyConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig;
import com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig;
import com.mojang.datafixers.util.Pair;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public final class EnderIOConduitAdapter implements ConfigurationAdapter {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "engineerstoolkit", "enderio_conduit");
    /**
     * Prefix for translation keys; suffixes such as "enderio_conduit_unsupported" are appended to
     * it for error and feedback messages.
     */
    private static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";
    // Matched by class name so optional conduit add-ons need not be loaded.
    private static final Set<String> CONFIG_CLASSES = Set.of(
            "com.enderio.enderio.content.conduits.type.item.ItemConduitConnectionConfig",
            "com.enderio.enderio.content.conduits.type.fluid.FluidConduitConnectionConfig",
            "com.enderio.enderio.content.conduits.type.energy.EnergyConduitConnectionConfig",
            "com.enderio.enderio.content.conduits.type.redstone.RedstoneConduitConnectionConfig",
            "com.enderio.modded_conduits.common.modules.mekanism.chemical.ChemicalConduitConnectionConfig");

    @Override
    public ResourceLocation id() { return ID; }

    @Override
    public boolean supports(UseOnContext context) {
        // Uses the same test as requireBundle, so a click that passes here only fails there if the
        // block changed in between.
        return context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConduitBundleBlockEntity bundle
                && !bundle.isEmpty();
    }

    private static ConduitBundleBlockEntity requireBundle(UseOnContext context) {
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConduitBundleBlockEntity bundle
                && !bundle.isEmpty()) return bundle;
        // Reached when the clicked block entity is not a conduit bundle or the bundle holds no
        // conduits.
        throw ConfigurationException.invalid();
    }

    /**
     * Looks at the class of the default config of the conduit's connection config type. A conduit
     * whose config class is not in CONFIG_CLASSES is refused by copy and paste.
     */
    private static boolean supported(Holder<Conduit<?, ?>> conduit) {
        return CONFIG_CLASSES.contains(conduit.value().type().connectionConfigType()
                .getDefault().getClass().getName());
    }

    private static boolean canConfigure(
            ConduitBundleBlockEntity bundle, Holder<Conduit<?, ?>> conduit, Direction side) {
        BlockPos neighbor = bundle.getBlockPos().relative(side);
        // The loaded-chunk test comes first, so the short-circuit stops getBlockState from running
        // on an unloaded neighbour. An air neighbour means there is nothing on that side to
        // configure.
        return bundle.getLevel().hasChunkAt(neighbor)
                && !bundle.getLevel().getBlockState(neighbor).isAir()
                && bundle.canOpenScreen(conduit, side);
    }

    // Picks the only eligible side, else the clicked connection, else (when copying) a single extracting side,
    // falling back to the clicked face.
    private static Direction connectionSide(UseOnContext context, ConduitBundleBlockEntity bundle,
            List<Holder<Conduit<?, ?>>> conduits, boolean copying) {
        List<Direction> candidates = new ArrayList<>();
        for (Direction side : Direction.values()) {
            // When copying, a side qualifies if any conduit can be configured there; when pasting,
            // every target conduit must be configurable on it. Example: item configurable north
            // and east, energy only north gives two copy candidates but only north for paste.
            boolean eligible = copying
                    ? conduits.stream().anyMatch(conduit -> canConfigure(bundle, conduit, side))
                    : conduits.stream().allMatch(conduit -> canConfigure(bundle, conduit, side));
            if (eligible) candidates.add(side);
        }
        // A single eligible side wins even when the player clicked another face.
        if (candidates.size() == 1) return candidates.getFirst();
        // Builds a hit result so the bundle shape can say which connection stub was clicked; its
        // direction is used when several sides qualify.
        BlockHitResult hit = new BlockHitResult(
                context.getClickLocation(), context.getClickedFace(), context.getClickedPos(), false);
        Pair<Direction, Holder<Conduit<?, ?>>> connection = bundle.getShape()
                .getConnectionFromHit(context.getClickedPos(), hit);
        if (connection != null) return connection.getFirst();
        // Example: with no stub hit and candidates north (extracting) and east (insert only),
        // north is chosen. If both extract, or none does, the clicked face is used instead.
        if (copying) {
            Direction extract = null;
            for (Direction side : candidates) {
                if (conduits.stream().anyMatch(conduit -> {
                    ConnectionConfig connectionConfig = bundle.getConnectionConfig(conduit, side);
                    return connectionConfig instanceof IOConnectionConfig io && io.isExtract();
                })) {
                    if (extract != null) return context.getClickedFace();
                    extract = side;
                }
            }
            if (extract != null) return extract;
        }
        return context.getClickedFace();
    }

    @Override
    public CompoundTag copy(UseOnContext context) {
        ConduitBundleBlockEntity bundle = requireBundle(context);
        Direction side = connectionSide(context, bundle, bundle.getConduits(), true);
        ListTag connections = new ListTag();
        for (Holder<Conduit<?, ?>> conduit : bundle.getConduits()) {
            // Conduits that cannot be configured on the chosen side are skipped, but a
            // configurable conduit with an unsupported config aborts the whole copy.
            if (!canConfigure(bundle, conduit, side)) continue;
            if (!supported(conduit)) throw new ConfigurationException(
                    MESSAGE + "enderio_conduit_unsupported");
            CompoundTag entry = new CompoundTag();
            // The registry key is stored because paste looks the conduit up by this id.
            ResourceKey<Conduit<?, ?>> key = conduit.unwrapKey().orElseThrow(ConfigurationException::invalid);
            entry.putString("Conduit", key.location().toString());
            entry.put("Config", encode(bundle.getConnectionConfig(conduit, side)));
            entry.put("Filters", EnderIOConduitFilters.capture(
                    context, bundle.getConnectionInventory(conduit, side)));
            connections.add(entry);
        }
        // Thrown when no conduit in the bundle can be configured on the chosen side.
        if (connections.isEmpty()) throw new ConfigurationException(MESSAGE + "enderio_conduit_connection");
        CompoundTag result = new CompoundTag();
        result.put("Connections", connections);
        // Running the paste-side checks on fresh output makes oversize or otherwise unacceptable
        // data fail at copy time.
        validate(result);
        return result;
    }

    private static Tag encode(ConnectionConfig config) {
        // A codec error or empty result becomes an invalid-configuration failure.
        return ConnectionConfig.GENERIC_CODEC.encodeStart(NbtOps.INSTANCE, config)
                .result().orElseThrow(ConfigurationException::invalid);
    }

    // Rejects unknown config types, lossy round trips and out-of-range priorities.
    private static ConnectionConfig decode(Tag encoded) {
        ConnectionConfig config = ConnectionConfig.GENERIC_CODEC.parse(NbtOps.INSTANCE, encoded)
                .result().orElseThrow(ConfigurationException::invalid);
        // Parsing and re-encoding must give back exactly the input tag, so unknown extra fields or
        // values the codec would normalise are rejected.
        if (!CONFIG_CLASSES.contains(config.getClass().getName())
                || !encode(config).equals(encoded)) throw ConfigurationException.invalid();
        // Item and energy configs use their priority and fluid uses its insert priority; other
        // config types count as 0 and always pass the range check.
        int priority = config instanceof ItemConduitConnectionConfig item ? item.priority()
                : config instanceof FluidConduitConnectionConfig fluid ? fluid.insertPriority()
                : config instanceof EnergyConduitConnectionConfig energy ? energy.priority() : 0;
        // Allowed range is -9999 to 9999 inclusive.
        if (priority < -9999 || priority > 9999) throw ConfigurationException.invalid();
        return config;
    }

    private static void validate(CompoundTag settings) {
        // Limits: at most 262,144 bytes, no key except Connections, and a non-empty list of at
        // most nine compound entries. An empty list is refused before its element type is read.
        if (settings.sizeInBytes() > 262_144 || !settings.getAllKeys().equals(Set.of("Connections"))
                || !(settings.get("Connections") instanceof ListTag list) || list.isEmpty()
                || list.size() > 9 || list.getElementType() != Tag.TAG_COMPOUND) {
            throw ConfigurationException.invalid();
        }
        // Collects conduit ids so the same id cannot appear in two entries.
        Set<String> seen = new HashSet<>();
        for (Tag value : list) {
            CompoundTag entry = (CompoundTag) value;
            boolean hasFilters = entry.contains("Filters");
            // Filters is optional; besides it only Conduit and Config may be present.
            if (!entry.getAllKeys().equals(hasFilters
                    ? Set.of("Conduit", "Config", "Filters")
                    : Set.of("Conduit", "Config"))
                    || !entry.contains("Conduit", Tag.TAG_STRING)
                    || !entry.contains("Config", Tag.TAG_COMPOUND)
                    || ResourceLocation.tryParse(entry.getString("Conduit")) == null
                    || !seen.add(entry.getString("Conduit"))) throw ConfigurationException.invalid();
            // Decoded only to run its checks; the result is dropped here and paste decodes again.
            decode(entry.get("Config"));
            if (hasFilters) EnderIOConduitFilters.validateShape(entry.get("Filters"));
        }
    }

    /**
     * Holds the config to apply and the config and status found before the paste, so a failure can
     * put the side back as it was.
     */
    private record Change(Holder<Conduit<?, ?>> conduit, ConnectionConfig desired,
            ConnectionConfig original, ConnectionStatus status) {}

    @Override
    public void paste(UseOnContext context, CompoundTag settings) {
        // Same work as pasteWithFeedback with the message discarded.
        pasteWithFeedback(context, settings);
    }

    @Override
    public Component pasteWithFeedback(UseOnContext context, CompoundTag settings) {
        validate(settings);
        ConduitBundleBlockEntity bundle = requireBundle(context);
        Registry<Conduit<?, ?>> registry = context.getLevel().registryAccess()
                .registryOrThrow(EnderIORegistries.Keys.CONDUIT);
        List<Holder<Conduit<?, ?>>> targets = new ArrayList<>();
        List<ConnectionConfig> configs = new ArrayList<>();
        // First pass only resolves and checks entries and changes nothing in the world.
        for (Tag value : settings.getList("Connections", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) value;
            Holder.Reference<Conduit<?, ?>> source = registry.getHolder(
                            ResourceLocation.parse(entry.getString("Conduit")))
                    .orElseThrow(ConfigurationException::invalid);
            Holder<Conduit<?, ?>> target = bundle.getCompatibleConduit(source);
            // Null means this bundle has no conduit compatible with the saved one.
            if (target == null) throw new ConfigurationException(MESSAGE + "enderio_conduit_missing");
            ConnectionConfig config = decode(entry.get("Config"));
            // The config type must match both the saved conduit and the target conduit. Two
            // entries that resolve to the same target conduit are rejected.
            if (!supported(target)
                    || source.value().type().connectionConfigType() != config.type()
                    || target.value().type().connectionConfigType() != config.type()
                    || targets.contains(target)) throw ConfigurationException.invalid();
            targets.add(target);
            configs.add(config);
        }
        // Every target must be configurable on the single side chosen here.
        Direction side = connectionSide(context, bundle, targets, false);
        List<Change> changes = new ArrayList<>();
        EnderIOConduitFilters.Plan filters = new EnderIOConduitFilters.Plan(context);
        ListTag entries = settings.getList("Connections", Tag.TAG_COMPOUND);
        // The index i lines up entries, targets and configs, since all three come from the same
        // list in order and each entry either adds to both lists or throws. Every check runs here
        // before anything is changed.
        for (int i = 0; i < targets.size(); i++) {
            Holder<Conduit<?, ?>> target = targets.get(i);
            if (!canConfigure(bundle, target, side)) throw new ConfigurationException(
                    MESSAGE + "enderio_conduit_connection");
            if (entries.getCompound(i).contains("Filters")) filters.add(
                    bundle.getConnectionInventory(target, side),
                    entries.getCompound(i).getList("Filters", Tag.TAG_COMPOUND));
            changes.add(new Change(target, configs.get(i),
                    bundle.getConnectionConfig(target, side), bundle.getConnectionStatus(target, side)));
        }
        // Filters go in first, then configs. Each config is read back so a value the bundle did
        // not keep counts as a failure. Only after sync are the filter returns dropped.
        try {
            filters.install();
            for (Change change : changes) {
                bundle.setConnectionConfig(change.conduit(), side, change.desired());
            }
            for (Change change : changes) {
                if (!bundle.getConnectionConfig(change.conduit(), side).equals(change.desired())) {
                    throw ConfigurationException.invalid();
                }
            }
            sync(bundle);
            filters.dropReturns();
        } catch (RuntimeException failure) {
            // Each rollback step has its own try, so one failing step does not skip the rest. Its
            // error is attached to the original failure, which is rethrown.
            try {
                filters.rollback();
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            for (Change change : changes) {
                try {
                    bundle.setConnectionConfig(change.conduit(), side, change.original());
                    // The status captured before the paste is restored along with the config.
                    bundle.setConnectionStatus(change.conduit(), side, change.status());
                } catch (RuntimeException rollbackFailure) {
                    failure.addSuppressed(rollbackFailure);
                }
            }
            try {
                sync(bundle);
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            throw failure;
        }
        // The message suffix comes from the filter plan, so the text reflects what happened to the
        // filters.
        return Component.translatable(MESSAGE + filters.feedback());
    }

    private static void sync(ConduitBundleBlockEntity bundle) {
        // Marks the block entity dirty and refreshes the conduit nodes, shape and model. It also
        // drops cached capabilities at the position and sends a full block update plus the
        // bundle's own sync. Both the success path and rollback call it.
        bundle.setChanged();
        bundle.markNodesDirty();
        bundle.updateShape();
        bundle.updateModel();
        bundle.getLevel().invalidateCapabilities(bundle.getBlockPos());
        bundle.getLevel().sendBlockUpdated(bundle.getBlockPos(),
                bundle.getBlockState(), bundle.getBlockState(), Block.UPDATE_ALL);
        bundle.sync();
    }

    @Override
    public List<String> describe(CompoundTag settings) {
        validate(settings);
        List<String> lines = new ArrayList<>();
        lines.add("Applies to destination machine connection");
        for (Tag value : settings.getList("Connections", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) value;
            // Example mapping: insert only gives "Insert", extract only gives "Extract", both give
            // "Insert / extract", neither gives "Disabled".
            IOConnectionConfig config = (IOConnectionConfig) decode(entry.get("Config"));
            String mode = config.isInsert() ? config.isExtract() ? "Insert / extract" : "Insert"
                    : config.isExtract() ? "Extract" : "Disabled";
            // Uses the path of the conduit id with underscores turned into spaces.
            String name = ResourceLocation.parse(entry.getString("Conduit")).getPath().replace('_', ' ');
            lines.add(name + ": " + mode);
        }
        lines.add("Includes channels, redstone and priority");
        int requestedFilters = 0;
        for (Tag value : settings.getList("Connections", Tag.TAG_COMPOUND)) {
            // getList returns an empty list when Filters is absent, so such entries add zero to
            // the count.
            requestedFilters += ((CompoundTag) value).getList("Filters", Tag.TAG_COMPOUND).size();
        }
        lines.add(requestedFilters > 0
                ? "Filters: " + requestedFilters + " (inventory required)"
                : "No filter items requested");
        return lines;
    }
}
