// Stand-in for Minecraft (net.minecraft.world.level.Level), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A world as plain state: block states and block entities by position (positions not stored are
 * air), a list of entities, and redstone signal strengths a caller can set per position.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
        ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION,
        ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION,
        ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    /** NeoForge: set while block snapshots are put back, so placement hooks stay quiet. */
    public boolean restoringBlockSnapshots;
    /** The positions sendBlockUpdated was called for, oldest first (a caller may clear it). */
    public final List<BlockPos> blockUpdates = new ArrayList<>();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime;

    public Level(boolean isClientSide) {
        this(OVERWORLD, isClientSide);
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        Bootstrap.bootStrap();
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    @Override public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** The server of a server level; null on the client. */
    @Override public MinecraftServer getServer() {
        return null;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long value) {
        gameTime = value;
    }

    @Override public int getHeight() {
        return 384;
    }

    @Override public int getMinBuildHeight() {
        return -64;
    }

    // ---- blocks

    @Override public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Stores the state. A block that changes drops its block entity (through onRemove); a block
     * implementing EntityBlock gets a new one from newBlockEntity. Flag 1 notifies the neighbours,
     * flag 2 sends the change to clients. False when the position is outside the build height or
     * already holds this state.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        pos = pos.immutable();
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        old.onRemove(this, pos, state, false);
        if (state.hasBlockEntity()) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing == null) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        state.onPlace(this, pos, old, false);
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Puts the block entity at its position (replacing and removing an older one) and loads it. */
    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.getBlockPos();
        BlockEntity old = blockEntities.put(pos, entity);
        if (old != null && old != entity) {
            old.setRemoved();
        }
        entity.setLevel(this);
        entity.clearRemoved();
        entity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.remove(pos);
        if (entity != null) {
            entity.setRemoved();
        }
    }

    /** Called by BlockEntity.setChanged; nothing is saved here. */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Records that clients were sent the block at the position. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos.immutable());
    }

    /** Lets the six neighbours of the position react to a change there. */
    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction direction : Direction.values()) {
            neighborChanged(pos.relative(direction), from, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) {
        getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false);
    }

    @Override public boolean hasChunkAt(BlockPos pos) {
        return !unloadedChunks.contains(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    /** Marks a chunk (16x16 column) as loaded or not; every chunk starts loaded. */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        } else {
            unloadedChunks.add(chunkKey(chunkX, chunkZ));
        }
    }

    private static long chunkKey(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** Whether the player may change the block; a plain level allows everything. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    // ---- redstone

    /** Sets the signal strength the block at the position gives its neighbours, and notifies them. */
    public void setSignal(BlockPos pos, int strength) {
        if (strength > 0) {
            signals.put(pos.immutable(), Math.min(strength, 15));
        } else {
            signals.remove(pos);
        }
        updateNeighborsAt(pos, getBlockState(pos).getBlock());
    }

    /** The signal the block at the position gives out (towards any side). */
    public int getSignal(BlockPos pos, Direction direction) {
        return signals.getOrDefault(pos, 0);
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    /** The strongest signal any of the six neighbours gives the position. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(direction), direction));
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Called when an entity is discarded. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    // ---- ray casts

    /**
     * The first non-air block (or fluid, when the context picks it) on the segment, found by
     * stepping along it in small steps; a miss at the end point otherwise.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.05));
        BlockPos previous = BlockPos.containing(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            BlockState state = getBlockState(pos);
            boolean solid = !state.isAir() && !state.getCollisionShape(this, pos).isEmpty();
            if (solid || context.fluid().canPick(state.getFluidState())) {
                Direction face = faceBetween(pos, previous, delta);
                return new BlockHitResult(point, face, pos, pos.equals(BlockPos.containing(from)));
            }
            previous = pos;
        }
        Direction away = dominant(delta).getOpposite();
        return BlockHitResult.miss(to, away, BlockPos.containing(to));
    }

    private static Direction faceBetween(BlockPos hit, BlockPos previous, Vec3 delta) {
        int dx = previous.getX() - hit.getX();
        int dy = previous.getY() - hit.getY();
        int dz = previous.getZ() - hit.getZ();
        if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) == 1) {
            return Direction.fromDelta(dx, dy, dz);
        }
        return dominant(delta).getOpposite();
    }

    /** The direction along the largest component of the vector. */
    private static Direction dominant(Vec3 v) {
        double ax = Math.abs(v.x);
        double ay = Math.abs(v.y);
        double az = Math.abs(v.z);
        if (ax >= ay && ax >= az) {
            return v.x >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return v.y >= 0 ? Direction.UP : Direction.DOWN;
        }
        return v.z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- NeoForge capabilities

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state,
        BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /** Capabilities are looked up fresh each time, so there is no cache to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    @Override public String toString() {
        return (isClientSide ? "ClientLevel" : "ServerLevel") + "[" + dimension.location() + "]";
    }
}
