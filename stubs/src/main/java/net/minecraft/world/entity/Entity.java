// Stand-in for Minecraft (net.minecraft.world.entity.Entity), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level with a position, a view rotation, a size and an id. */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    private boolean removed;
    private boolean shiftKeyDown;
    private CompoundTag persistentData;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID value) {
        uuid = value;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    // ---- position and rotation

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float value) {
        xRot = value;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float value) {
        yRot = value;
    }

    /**
     * The eye sits at 0.85 of the type's height for every type and pose here; Minecraft lets a
     * type set its own eye height and lowers it in some poses, such as crouching.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /**
     * The partial tick is ignored; Minecraft blends the previous tick's position with the current
     * one.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /** The unit vector the entity looks along (pitch xRot, yaw yRot, in degrees). */
    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored here too, while Minecraft blends the rotation from the
        // previous tick.
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    protected final Vec3 calculateViewVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        double cosPitch = Math.cos(p);
        return new Vec3(Math.sin(w) * cosPitch, -Math.sin(p), Math.cos(w) * cosPitch);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public double distanceToSqr(Vec3 pos) {
        return position().distanceToSqr(pos);
    }

    public double distanceToSqr(double px, double py, double pz) {
        return position().distanceToSqr(px, py, pz);
    }

    // ---- state

    public boolean isSpectator() {
        return false;
    }

    /** Whether a look ray can hit the entity. */
    public boolean isPickable() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean value) {
        shiftKeyDown = value;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    /** NeoForge: free data that mods keep on the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /**
     * This stub keeps no custom names, so this always gives the type's description; Minecraft
     * returns the custom name first when the entity has one.
     */
    public Component getName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public void sendSystemMessage(Component message) {
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " at " + position() + "]";
    }
}
