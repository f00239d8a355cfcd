/*
 * Builds a ghost layout for a cube-shaped pressure chamber from another mod, then asks that mod
 * whether a placed chamber has formed. create checks a BuilderConfiguration, picks face cells for
 * valves and interfaces, and emits one Part per cell of the cube. Its results are cached by
 * configuration in a shared map that clearCache empties. code and decode pack port positions into
 * small integers for the configuration, and inward gives each port the facing that points into the
 * chamber. isolated and form run against a live level: the first rejects spots that touch other
 * chamber blocks, and the second calls the mod's own formation check through reflection.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.ModList;

final class PneumaticBuilderProvider {
    /**
     * Registry id the default definition is published under; the definition and block-state checks
     * below compare against it.
     */
    static final ResourceLocation ID =
        ResourceLocation.parse("pneumaticcraft:pressure_chamber");

    /**
     * Tag stored in each definition built here and matched by the checks below, so definitions
     * from other providers fail them.
     */
    static final String FORMATION =
        "toolkit_pneumatic:pressure_chamber";

    static final MekanismLayouts.Kind KIND =
        new MekanismLayouts.Kind(
            "pneumaticcraft", "pressure_chamber",
            "pressure_chamber_wall", 3, 3, 3,
            5, 5, 5
        );

    /**
     * Block paths within the mod's namespace that the block-state check accepts as chamber blocks.
     */
    private static final Set<String> PARTS = Set.of(
        "pressure_chamber_wall",
        "pressure_chamber_glass",
        "pressure_chamber_valve",
        "pressure_chamber_interface"
    );

    /**
     * Shared across threads through a synchronized map, and holds at most 256 entries because
     * create empties it once that size is reached.
     */
    private static final Map<BuilderConfiguration, MultiblockDefinition>
        CACHE = Collections.synchronizedMap(new HashMap<>());

    static void clearCache() {
        CACHE.clear();
    }

    /**
     * Configuration that add uses to build the published default definition.
     */
    static BuilderConfiguration defaults() {
        return new BuilderConfiguration(
            3, 3, 3, 1, 0, 0, true
        );
    }

    /**
     * True only when the mod is present and its version string equals the given one exactly; any
     * other version, or a missing mod, disables this provider.
     */
    static boolean enabled() {
        return ModList.get()
            .getModContainerById("pneumaticcraft")
            .map(container -> container.getModInfo()
                .getVersion().toString()
                .equals("8.2.23"))
            .orElse(false);
    }

    /**
     * Accepts a definition only when its id, mod id and formation tag all match this provider's
     * constants.
     */
    static boolean reviewed(
        final MultiblockDefinition definition
    ) {
        return ID.equals(definition.id())
            && definition.modId().equals("pneumaticcraft")
            && FORMATION.equals(definition.formation());
    }

    /**
     * Passes a block state only for this provider's id, mod id and formation, when the block's
     * registry key is in the mod namespace with a path from PARTS, and when the block has a
     * non-empty collision shape, measured at the origin of an empty getter so no world is needed.
     */
    static boolean safe(
        final ResourceLocation id,
        final String modId,
        final String formation,
        final BlockState state
    ) {
        final ResourceLocation block =
            BuiltInRegistries.BLOCK.getKey(state.getBlock());

        return ID.equals(id)
            && modId.equals("pneumaticcraft")
            && FORMATION.equals(formation)
            && block.getNamespace().equals(modId)
            && PARTS.contains(block.getPath())
            && !state.getCollisionShape(
                EmptyBlockGetter.INSTANCE,
                BlockPos.ZERO
            ).isEmpty();
    }

    static MultiblockDefinition create(
        final BuilderConfiguration config
    ) {
        final int size = config.width();

        // Side 3 to 5, tier 0, at least one valve, and count plus secondary no more than the
        // 6*(size-2)^2 face cells that are neither edge nor corner: size 3 gives 6 and size 5
        // gives 54, so a 3-cube with count 4 leaves room for at most 2 interfaces.
        if (size < 3
            || size > 5
            || config.height() != size
            || config.depth() != size
            || config.count() < 1
            || config.secondary() < 0
            || config.count()
                > 6 * (size - 2) * (size - 2)
            || config.secondary()
                > 6 * (size - 2) * (size - 2)
                - config.count()
            || config.tier() != 0) {
            throw new IllegalArgumentException(
                "Invalid Pressure Chamber settings"
            );
        }

        // An equal configuration gets the same instance back and skips the port checks below; a
        // configuration is only cached after it has passed them.
        final MultiblockDefinition cached =
            CACHE.get(config);

        if (cached != null) {
            return cached;
        }

        final BlockState wall =
            MekanismLayouts.state(
                "pneumaticcraft:pressure_chamber_wall"
            );

        final BlockState glass =
            MekanismLayouts.state(
                "pneumaticcraft:pressure_chamber_glass"
            );

        final List<MultiblockDefinition.Part> parts =
            new ArrayList<>();

        // x and z are centred on the origin while y grows upward from 0: with size 3, x and z run
        // -1..1 and y runs 0..2; with size 4, mid 2 gives -2..1.
        final int mid = size / 2;

        // Centre of the face at the highest z, e.g. (0,1,1) for size 3; it goes first in faces, so
        // it is the first valve picked when no valve is given.
        final BlockPos trigger = new BlockPos(
            0,
            mid,
            size - 1 - mid
        );

        final List<BlockPos> faces =
            new ArrayList<>();

        faces.add(trigger);

        // Collect every face block that is neither an edge nor a corner
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    final int edgeCount =
                        (x == 0 || x == size - 1 ? 1 : 0)
                            + (y == 0 || y == size - 1 ? 1 : 0)
                            + (z == 0 || z == size - 1 ? 1 : 0);

                    final BlockPos position = new BlockPos(
                        x - mid,
                        y,
                        z - mid
                    );

                    if (edgeCount == 1
                        && !position.equals(trigger)) {
                        faces.add(position);
                    }
                }
            }
        }

        final List<BlockPos> selected =
            new ArrayList<>();

        final Set<BlockPos> used =
            new HashSet<>();

        // Both lists hold encoded positions; each must decode to a face cell, and used.add rejects
        // a position given twice, even once as a valve and once as an interface.
        for (final List<Integer> ports : List.of(
            config.valves(),
            config.interfaces()
        )) {
            for (final int encoded : ports) {
                final BlockPos port =
                    decode(encoded, size);

                if (!faces.contains(port)
                    || !used.add(port)) {
                    throw new IllegalArgumentException(
                        "Invalid or overlapping chamber port"
                    );
                }
            }
        }

        // Checked only after decoding, so a bad position is reported before a count mismatch.
        if (config.valves().size() > config.count()
            || config.interfaces().size()
                > config.secondary()) {
            throw new IllegalArgumentException(
                "Port count mismatch"
            );
        }

        for (final int encoded : config.valves()) {
            selected.add(decode(encoded, size));
        }

        // Fills the remaining valve slots in faces order, skipping taken cells, interface
        // positions included; since count plus the given interfaces never exceeds the face cells,
        // this reaches exactly count valves, so the first count entries of selected are all
        // valves.
        for (final BlockPos face : faces) {
            if (selected.size() >= config.count()
                || used.contains(face)) {
                continue;
            }

            selected.add(face);
            used.add(face);
        }

        // Inward facings of the chosen valves, one entry per cube side that holds a valve.
        final Set<Direction> reservedFaces =
            new HashSet<>();

        for (final BlockPos valve : selected) {
            reservedFaces.add(inward(valve, size));
        }

        // Explicit interfaces follow the valves, so every index from count onward is an interface.
        for (final int encoded : config.interfaces()) {
            selected.add(decode(encoded, size));
        }

        final List<BlockPos> secondaryFaces =
            new ArrayList<>(faces);

        // Prefer faces without a valve for the interfaces
        if (config.separateInterfaces()) {
            // List.sort is stable, so faces on sides without a valve (key 0) come first and each
            // group keeps its faces order.
            secondaryFaces.sort(
                Comparator.comparingInt(
                    face -> reservedFaces.contains(
                        inward(face, size)
                    ) ? 1 : 0
                )
            );
        }

        // Fills up to count plus secondary; with separateInterfaces off, the plain faces order is
        // used.
        for (final BlockPos face : secondaryFaces) {
            if (selected.size()
                >= config.count() + config.secondary()
                || used.contains(face)) {
                continue;
            }

            selected.add(face);
            used.add(face);
        }

        final Map<BlockPos, BlockState> ports =
            new HashMap<>();

        for (int index = 0;
             index < selected.size();
             index++) {
            final BlockPos position =
                selected.get(index);

            // Same side test as inward: x sides first, then bottom and top, then z; a face cell
            // has only one boundary axis, so exactly one test matches.
            final Direction inward;

            if (position.getX() == -mid) {
                inward = Direction.EAST;
            } else if (position.getX() == size - 1 - mid) {
                inward = Direction.WEST;
            } else if (position.getY() == 0) {
                inward = Direction.UP;
            } else if (position.getY() == size - 1) {
                inward = Direction.DOWN;
            } else if (position.getZ() == -mid) {
                inward = Direction.SOUTH;
            } else {
                inward = Direction.NORTH;
            }

            // The index decides the block: the first count entries become valves and the rest
            // interfaces, each facing into the chamber.
            final BlockState port =
                MekanismLayouts.state(
                    index < config.count()
                        ? "pneumaticcraft:pressure_chamber_valve"
                        : "pneumaticcraft:pressure_chamber_interface"
                ).setValue(BlockStateProperties.FACING, inward);

            ports.put(position, port);
        }

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    // 0 boundary axes is interior and becomes air; 1 is a face cell and becomes
                    // glass when the config asks for it; 2 or 3 (edges and corners) are always
                    // wall. A chosen port then replaces its cell, so size 3 yields 27 parts: 1
                    // air, 6 face, 12 edge and 8 corner cells.
                    final int edgeCount =
                        (x == 0 || x == size - 1 ? 1 : 0)
                            + (y == 0 || y == size - 1 ? 1 : 0)
                            + (z == 0 || z == size - 1 ? 1 : 0);

                    final BlockPos position = new BlockPos(
                        x - mid,
                        y,
                        z - mid
                    );

                    BlockState state =
                        edgeCount == 0
                            ? Blocks.AIR.defaultBlockState()
                            : config.glass()
                                && edgeCount == 1
                                ? glass
                                : wall;

                    if (ports.containsKey(position)) {
                        state = ports.get(position);
                    }

                    parts.add(
                        new MultiblockDefinition.Part(
                            position,
                            state
                        )
                    );
                }
            }
        }

        // Never empty since count is at least 1; it is the first explicit valve, or else the first
        // free cell of faces, normally the trigger.
        final BlockPos displayTrigger =
            selected.getFirst();

        final MultiblockDefinition definition =
            new MultiblockDefinition(
                ID,
                "pneumaticcraft",
                "builder.engineerstoolkit.pressure_chamber",
                ResourceLocation.parse(
                    "pneumaticcraft:pressure_chamber_valve"
                ),
                parts,
                displayTrigger,
                FORMATION,
                config
            );

        // Drops every entry at once rather than evicting one, which keeps the map at 256 entries
        // at most.
        if (CACHE.size() >= 256) {
            CACHE.clear();
        }

        CACHE.put(config, definition);

        return definition;
    }

    // Port positions are stored as base-5 digits x, y, z
    static int code(
        final BlockPos position,
        final int size
    ) {
        // x and z are shifted by size/2 so each digit starts at 0, and base 5 fits every allowed
        // size; size 3, position (0,1,1) gives ((0+1)*5+1)*5+1+1 = 32.
        return ((position.getX() + size / 2) * 5
            + position.getY()) * 5
            + position.getZ()
            + size / 2;
    }

    static BlockPos decode(
        final int code,
        final int size
    ) {
        // Any code from 0 to 124 decodes, even for smaller cubes, so the result can lie outside
        // the cube; create then rejects it because it is not in faces. Decoding 32 with size 3
        // gives x 32/25-1=0, y 32/5%5=1, z 32%5-1=1.
        if (code < 0 || code >= 125) {
            throw new IllegalArgumentException(
                "Invalid port position"
            );
        }

        return new BlockPos(
            code / 25 - size / 2,
            code / 5 % 5,
            code % 5 - size / 2
        );
    }

    /**
     * Facing from a face cell into the chamber; for an edge cell it returns whichever test matches
     * first.
     */
    static Direction inward(
        final BlockPos position,
        final int size
    ) {
        final int mid = size / 2;

        if (position.getX() == -mid) {
            return Direction.EAST;
        }
        if (position.getX() == size - 1 - mid) {
            return Direction.WEST;
        }
        if (position.getY() == 0) {
            return Direction.UP;
        }
        if (position.getY() == size - 1) {
            return Direction.DOWN;
        }
        if (position.getZ() == -mid) {
            return Direction.SOUTH;
        }

        return Direction.NORTH;
    }

    /**
     * Bounds check in cube-local coordinates, then true only for cells with exactly one boundary
     * axis; size 3, (0,1,1) becomes local (1,1,2) with edgeCount 1, so it is true, while interior,
     * edge, corner and outside cells are false.
     */
    static boolean validPort(
        final BlockPos position,
        final int size
    ) {
        final int x = position.getX() + size / 2;
        final int y = position.getY();
        final int z = position.getZ() + size / 2;

        if (x < 0 || x >= size
            || y < 0 || y >= size
            || z < 0 || z >= size) {
            return false;
        }

        final int edgeCount =
            (x == 0 || x == size - 1 ? 1 : 0)
                + (y == 0 || y == size - 1 ? 1 : 0)
                + (z == 0 || z == size - 1 ? 1 : 0);

        return edgeCount == 1;
    }

    /**
     * Publishes the default chamber under ID only when enabled; the result is also left in the
     * cache.
     */
    static void add(
        final Map<ResourceLocation, MultiblockDefinition> result
    ) {
        if (enabled()) {
            result.put(ID, create(defaults()));
        }
    }

    /**
     * Returns false if any of the up to 26 neighbours, diagonals included, of a structure block
     * lies outside the structure and is in an unloaded chunk or is a block of the mod whose path
     * starts with pressure_chamber_ or equals reinforced_pressure_chamber_valve; otherwise returns
     * true.
     */
    static boolean isolated(
        final ServerLevel level,
        final MultiblockDefinition definition,
        final BlockPos origin,
        final int rotation
    ) {
        // Absolute positions of the rotated structure; neighbours inside this set are skipped.
        final Set<BlockPos> own = new HashSet<>();

        definition.rotate(rotation).forEach(part ->
            own.add(origin.offset(part.offset()))
        );

        for (final BlockPos position : own) {
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        final BlockPos candidate =
                            position.offset(x, y, z);

                        if (own.contains(candidate)) {
                            continue;
                        }

                        // A neighbour in an unloaded chunk cannot be inspected, so it counts as
                        // not isolated.
                        if (!level.hasChunkAt(candidate)) {
                            return false;
                        }

                        final ResourceLocation block =
                            BuiltInRegistries.BLOCK.getKey(
                                level.getBlockState(candidate).getBlock()
                            );

                        if (block.getNamespace()
                                .equals("pneumaticcraft")
                            && (block.getPath()
                                .startsWith("pressure_chamber_")
                                || block.getPath().equals(
                                    "reinforced_pressure_chamber_valve"
                                ))) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    static boolean form(
        final ServerPlayer player,
        final MultiblockDefinition definition,
        final BlockPos origin,
        final int rotation
    ) {
        // Refuses when the mod version does not match or the definition was not built by this
        // provider.
        if (!enabled() || !reviewed(definition)) {
            return false;
        }

        // First valve part of the rotated layout; orElseThrow throws NoSuchElementException when
        // there is none, and the catch below does not handle it.
        final MultiblockDefinition.Part valve =
            definition.rotate(rotation).stream()
                .filter(part ->
                    "pressure_chamber_valve".equals(
                        BuiltInRegistries.BLOCK.getKey(
                            part.state().getBlock()
                        ).getPath()
                    ))
                .findFirst()
                .orElseThrow();

        try {
            final Class<?> valveClass =
                Class.forName(
                    "me.desht.pneumaticcraft.common.block.entity"
                        + ".processing.PressureChamberValveBlockEntity"
                );

            // Invoked with a null receiver, so it is a static method, at the valve's world
            // position with true as the third argument; a failure inside it arrives as
            // InvocationTargetException and is wrapped below like any other reflective error.
            final boolean formed = (boolean) valveClass
                .getMethod(
                    "checkIfProperlyFormed",
                    Level.class,
                    BlockPos.class,
                    boolean.class
                )
                .invoke(
                    null,
                    player.serverLevel(),
                    origin.offset(valve.offset()),
                    true
                );

            if (formed) {
                return true;
            }

            // Already formed if any valve reports a chamber of the expected size
            for (final MultiblockDefinition.Part part :
                definition.rotate(rotation)) {
                final BlockEntity blockEntity =
                    player.serverLevel().getBlockEntity(
                        origin.offset(part.offset())
                    );

                // Reads the public field multiBlockSize reflectively and compares it with the
                // configured width; parts with no block entity or another type are skipped.
                if (valveClass.isInstance(blockEntity)
                    && valveClass.getField("multiBlockSize")
                        .getInt(blockEntity)
                        == definition.configuration().width()) {
                    return true;
                }
            }

            return false;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                "Pressure Chamber formation unavailable",
                exception
            );
        }
    }
}
