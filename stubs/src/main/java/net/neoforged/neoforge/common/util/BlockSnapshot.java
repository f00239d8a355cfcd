// Stand-in for NeoForge (BlockSnapshot), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block state (and block entity data) at a position, captured so it can be put back. */
public class BlockSnapshot {
    private final ResourceKey<Level> dimension;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag blockEntityData;
    private final int flags;

    private BlockSnapshot(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, BlockState state,
            CompoundTag blockEntityData, int flags) {
        this.dimension = dimension;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.blockEntityData = blockEntityData;
        this.flags = flags;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos, int flags) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        CompoundTag data = blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
        return new BlockSnapshot(dimension, level, pos, level.getBlockState(pos), data, flags);
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        return create(dimension, level, pos, 3);
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The state when the snapshot was taken. */
    public BlockState getState() {
        return state;
    }

    /** The state at the position now. */
    public BlockState getCurrentState() {
        return level.getBlockState(pos);
    }

    public int getFlags() {
        return flags;
    }

    public boolean restore() {
        return restore(flags);
    }

    /** Puts the captured state (and block entity data) back; false when the level refuses the state. */
    public boolean restore(int updateFlags) {
        if (!level.setBlock(pos, state, updateFlags)) return false;
        if (blockEntityData != null) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) blockEntity.loadWithComponents(blockEntityData, level.registryAccess());
        }
        return true;
    }
}
