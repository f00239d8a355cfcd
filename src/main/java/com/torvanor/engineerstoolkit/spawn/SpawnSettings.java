/*
 * Holds one spawn blocker's area, redstone mode and per-mob blocked flags as an immutable record,
 * checked by its constructor and changed only by building copies. load reads the versioned NBT
 * written by save, checks the format and each mob entry, and clamps heights to the level. contains
 * tests whether a spawn position lies in the area around the blocker.
 */
package com.torvanor.engineerstoolkit.spawn;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelHeightAccessor;

/**
 * Immutable, bounded spawn-blocker state decoded and validated on each trust boundary.
 */
public record SpawnSettings(Shape shape, int radius, int bottom, int top,
        Redstone redstone, Map<ResourceLocation, Boolean> mobs) {
    public static final int MAX_MOBS = 4096;

    /**
     * Radius must be 3 to 32, bottom at most top, and there may be at most MAX_MOBS entries. The
     * map is copied into a read-only TreeMap, so iteration is sorted by id and later edits to the
     * caller's map do not leak in.
     */
    public SpawnSettings {
        if (shape == null || redstone == null || radius < 3 || radius > 32
                || bottom > top || mobs.size() > MAX_MOBS) {
            throw new IllegalArgumentException("Invalid spawn blocker settings");
        }
        mobs = Collections.unmodifiableMap(new TreeMap<>(mobs));
    }

    public static SpawnSettings defaults(LevelHeightAccessor level) {
        return new SpawnSettings(Shape.CUBE, 32, level.getMinBuildHeight(),
                level.getMaxBuildHeight() - 1, Redstone.DISABLE_WHEN_POWERED, Map.of());
    }

    /** Returns a copy with clamped geometry and an ordered vertical interval. */
    public SpawnSettings geometry(Shape shape, int radius, int bottom, int top, LevelHeightAccessor level) {
        // Heights are clamped to the build range and swapped if reversed, so bottom 80 and top 20
        // become 20 and 80.
        bottom = Math.clamp(bottom, level.getMinBuildHeight(), level.getMaxBuildHeight() - 1);
        top = Math.clamp(top, level.getMinBuildHeight(), level.getMaxBuildHeight() - 1);
        return new SpawnSettings(shape, Math.clamp(radius, 3, 32), Math.min(bottom, top),
                Math.max(bottom, top), redstone, mobs);
    }

    public SpawnSettings redstone(Redstone redstone) {
        return new SpawnSettings(shape, radius, bottom, top, redstone, mobs);
    }

    public SpawnSettings withMob(ResourceLocation id, boolean blocked) {
        var copy = new TreeMap<>(mobs);
        // At the limit an existing id may still be overwritten; only a new id past 4096 entries
        // throws.
        if (copy.size() >= MAX_MOBS && !copy.containsKey(id)) {
            throw new IllegalArgumentException("Mob limit reached");
        }
        copy.put(id, blocked);
        return new SpawnSettings(shape, radius, bottom, top, redstone, copy);
    }

    public SpawnSettings withAll(boolean blocked) {
        var copy = new TreeMap<ResourceLocation, Boolean>();
        // Every known id gets the same flag; no ids are added or removed.
        mobs.forEach((id, previous) -> copy.put(id, blocked));
        return new SpawnSettings(shape, radius, bottom, top, redstone, copy);
    }

    public boolean contains(BlockPos origin, BlockPos attempt) {
        // Offsets are longs so squaring large coordinate differences cannot overflow.
        long x = (long) attempt.getX() - origin.getX();
        long y = (long) attempt.getY() - origin.getY();
        long z = (long) attempt.getZ() - origin.getZ();
        if (Math.abs(x) > radius || Math.abs(z) > radius) {
            return false;
        }
        // With radius 3 and offset (2, 2, 2), CUBE accepts, but SPHERE rejects because 12 exceeds
        // 9. CYLINDER tests the absolute y against bottom and top instead of the offset.
        return switch (shape) {
            case CUBE -> Math.abs(y) <= radius;
            case SPHERE -> Math.abs(y) <= radius && x * x + y * y + z * z <= (long) radius * radius;
            case CYLINDER -> attempt.getY() >= bottom && attempt.getY() <= top
                    && x * x + z * z <= (long) radius * radius;
        };
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putInt("format", 1);
        tag.putString("shape", shape.name());
        tag.putString("redstone", redstone.name());
        tag.putInt("radius", radius);
        tag.putInt("bottom", bottom);
        tag.putInt("top", top);
        var list = new ListTag();
        mobs.forEach((id, blocked) -> {
            var mob = new CompoundTag();
            mob.putString("id", id.toString());
            mob.putBoolean("blocked", blocked);
            list.add(mob);
        });
        tag.put("mobs", list);
        return tag;
    }

    public static SpawnSettings load(CompoundTag tag, LevelHeightAccessor level) {
        if (tag.isEmpty()) {
            return defaults(level);
        }
        // Any non-empty tag must be format 1 with a mobs list; an unknown shape name makes valueOf
        // throw.
        if (tag.getInt("format") != 1 || !tag.contains("mobs", Tag.TAG_LIST)) {
            throw new IllegalArgumentException("Invalid spawn blocker format");
        }
        Shape shape = Shape.valueOf(tag.getString("shape"));
        var list = tag.getList("mobs", Tag.TAG_COMPOUND);
        if (list.size() > MAX_MOBS) {
            throw new IllegalArgumentException("Too many mob filters");
        }
        var mobs = new TreeMap<ResourceLocation, Boolean>();
        for (Tag entry : list) {
            var mob = (CompoundTag) entry;
            var id = ResourceLocation.tryParse(mob.getString("id"));
            // Each entry needs a parseable id of at most 256 characters and a byte-typed blocked
            // flag, as save writes it.
            if (id == null || id.toString().length() > 256 || !mob.contains("blocked", Tag.TAG_BYTE)) {
                throw new IllegalArgumentException("Invalid mob filter");
            }
            mobs.put(id, mob.getBoolean("blocked"));
        }
        // A missing redstone key falls back to DISABLE_WHEN_POWERED. The first construction
        // enforces the radius range and bottom not above top, then geometry clamps the heights to
        // this level.
        return new SpawnSettings(shape, tag.getInt("radius"), tag.getInt("bottom"), tag.getInt("top"),
                tag.contains("redstone") ? Redstone.valueOf(tag.getString("redstone"))
                        : Redstone.DISABLE_WHEN_POWERED, mobs)
                .geometry(shape, tag.getInt("radius"), tag.getInt("bottom"), tag.getInt("top"), level);
    }

    public enum Shape { CUBE, SPHERE, CYLINDER }

    public enum Redstone {
        IGNORE,
        DISABLE_WHEN_POWERED,
        ENABLE_WHEN_POWERED;

        public boolean active(boolean powered) {
            // IGNORE is always active, DISABLE_WHEN_POWERED only while unpowered,
            // ENABLE_WHEN_POWERED only while powered.
            return this == IGNORE || (this == ENABLE_WHEN_POWERED) == powered;
        }
    }
}
