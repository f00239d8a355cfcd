/*
 * Keeps a server-wide set of entity type IDs that produce Mob instances and decides which of them
 * a spawn blocker may target. rebuild fills the set by constructing one entity of every registered
 * type in a given level, observe adds types seen at runtime, and clear empties it. eligible and
 * eligibleTypes combine set membership with the registry and protectedType. protectedType puts
 * hard exclusions, the configured list and the immune tag ahead of an optional boss rule. The set
 * is never mutated in place: each change writes a new immutable copy to the volatile field, so
 * readers see either the old set or the new one.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.api.SpawnBlockerApi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Shared registry of known mob types and the eligibility policy for blocking them. */
public final class MobLibrary {
  /**
   * Entity types with this tag are protected whatever the boss setting is.
   */
  public static final TagKey<EntityType<?>> IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
    ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "spawn_blocker_immune"));
  /**
   * Common boss tag, consulted only while BOSS_PROTECTION is true.
   */
  public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE,
    ResourceLocation.fromNamespaceAndPath("c", "bosses"));
  /**
   * Protected only while BOSS_PROTECTION is true, even when no tag lists them.
   */
  private static final Set<ResourceLocation> KNOWN_PROTECTED = Set.of(
    ResourceLocation.withDefaultNamespace("ender_dragon"),
    ResourceLocation.withDefaultNamespace("wither"),
    ResourceLocation.withDefaultNamespace("elder_guardian"),
    ResourceLocation.withDefaultNamespace("warden"),
    ResourceLocation.fromNamespaceAndPath("draconicevolution", "draconic_guardian"),
    ResourceLocation.fromNamespaceAndPath("draconicevolution", "guardian_wither"));
  /**
   * Protected unconditionally, checked before the configured list and the tags.
   */
  private static final Set<ResourceLocation> ALWAYS_EXCLUDED = Set.of(
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "drone"),
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "logistics_drone"),
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "harvesting_drone"),
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "guard_drone"),
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "collector_drone"),
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "amadrone"),
    ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "programmable_controller"));
  /**
   * Starts empty, so eligible returns false for every ID until rebuild or observe runs.
   */
  private static volatile Set<ResourceLocation> types = Set.of();

  private MobLibrary() {}

  public static void rebuild(ServerLevel level) {
    Set<ResourceLocation> found = new TreeSet<>();
    for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
      try {
        // Classifies a type by building a throwaway entity. If create returns null, the instanceof
        // test is false and the type is skipped.
        if (type.create(level) instanceof Mob) found.add(EntityType.getKey(type));
      } catch (RuntimeException | LinkageError failed) {
        // An entity that cannot be constructed here is left out of the library.
        LogUtils.getLogger().debug("Toolkit could not classify entity {}",
          EntityType.getKey(type));
      }
    }
    // Published in a single write of an immutable copy, so concurrent readers never see a partly
    // built set.
    types = Set.copyOf(found);
    LogUtils.getLogger().info("Toolkit mob library contains {} registered mob types",
      types.size());
  }

  public static void observe(Mob mob) {
    ResourceLocation id = EntityType.getKey(mob.getType());
    // Copy-on-write: only an unseen ID builds a new set, so repeated calls for a known type cost
    // one lookup.
    if (!types.contains(id)) {
      Set<ResourceLocation> updated = new HashSet<>(types);
      updated.add(id);
      types = Set.copyOf(updated);
    }
  }

  /**
   * The first three checks protect a type regardless of configuration flags. The boss tag, the
   * built-in list and SpawnBlockerApi are consulted only when BOSS_PROTECTION is true. Config
   * entries are matched against the full "namespace:path" string. Example: with protectBosses
   * false, the vanilla wither is eligible unless it is listed in excludedMobs or tagged immune.
   */
  public static boolean protectedType(EntityType<?> type) {
    ResourceLocation id = EntityType.getKey(type);
    if (ALWAYS_EXCLUDED.contains(id)
      || SpawnBlockerConfig.EXCLUSIONS.get().contains(id.toString())
      || type.is(IMMUNE)) return true;
    return SpawnBlockerConfig.BOSS_PROTECTION.get()
      && (type.is(BOSSES) || KNOWN_PROTECTED.contains(id) || SpawnBlockerApi.isProtected(type));
  }

  /** Checks an ID against the library, the local registry and the protection rules. */
  public static boolean eligible(ResourceLocation id) {
    // The registry check comes before get, so get is only called with known keys. Protection is
    // re-evaluated on every call, so config or tag changes also apply to filters already saved.
    return types.contains(id)
      && BuiltInRegistries.ENTITY_TYPE.containsKey(id)
      && !protectedType(BuiltInRegistries.ENTITY_TYPE.get(id));
  }

  public static List<ResourceLocation> eligibleTypes() {
    // Sorted by ResourceLocation's natural order, because the backing immutable set has no defined
    // order.
    return types.stream().filter(MobLibrary::eligible).sorted().toList();
  }

  /**
   * After this call, eligible rejects every ID until the next rebuild or observe.
   */
  public static void clear() { types = Set.of(); }
}
