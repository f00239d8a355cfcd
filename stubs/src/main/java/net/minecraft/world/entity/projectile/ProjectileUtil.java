// Stand-in for Minecraft (net.minecraft.world.entity.projectile.ProjectileUtil), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The nearest entity in the box (other than the shooter, passing the filter) whose bounding box
     * the segment from -> to crosses within the squared distance; null when there is none.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
        Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 hitPoint = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB bounds = entity.getBoundingBox();
            Optional<Vec3> point = bounds.contains(from) ? Optional.of(from) : bounds.clip(from, to);
            if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                if (distance < best || best == 0.0 && distance == 0.0) {
                    best = distance;
                    hit = entity;
                    hitPoint = point.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPoint);
    }
}
