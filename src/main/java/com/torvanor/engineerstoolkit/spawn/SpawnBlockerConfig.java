/*
 * Declares the spawn blocker's switches and its exclusion list in a spawnBlocker section and
 * builds them into SPEC in one static block. Other code reads these values at the point of use:
 * MobLibrary reads BOSS_PROTECTION and EXCLUSIONS on every protection check, so changes take
 * effect on the next check.
 */
package com.torvanor.engineerstoolkit.spawn;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Feature gates for the spawn blocker. */
public final class SpawnBlockerConfig {
  public static final ModConfigSpec SPEC;
  public static final ModConfigSpec.BooleanValue ENABLED;
  public static final ModConfigSpec.BooleanValue DIRECT_SELECTION;
  public static final ModConfigSpec.BooleanValue SPAWN_EGGS;
  public static final ModConfigSpec.BooleanValue BOSS_PROTECTION;
  /**
   * Entries are compared as full "namespace:path" strings by MobLibrary.
   */
  public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUSIONS;

  static {
    ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
    // push and pop enclose every key in the spawnBlocker section, and pop must come before build.
    builder.push("spawnBlocker");
    ENABLED = builder.comment("Enable selective natural-spawn blocking.").define("enabled", true);
    DIRECT_SELECTION = builder.comment("Allow adding mobs directly from the GUI "
      + "catalogue without collecting DNA.").define("allowDirectSelection", false);
    SPAWN_EGGS = builder.comment("Allow reusable spawn eggs as filter templates. "
      + "Eggs are not consumed.").define("allowSpawnEggFilters", true);
    BOSS_PROTECTION = builder.comment("Exclude tagged bosses from capture, bulk "
      + "imports and blocking, including old saved filters.").define("protectBosses", true);
    EXCLUSIONS = builder.comment("Entity IDs excluded from capture, bulk imports and "
      + "blocking. Pack authors can also use the engineerstoolkit:spawn_blocker_immune "
      + "entity-type tag.").defineListAllowEmpty("excludedMobs", List.of(),
      () -> "minecraft:wither", value -> value instanceof String s && ResourceLocation.tryParse(s) != null);
    builder.pop();
    SPEC = builder.build();
  }
  private SpawnBlockerConfig() {}
}
