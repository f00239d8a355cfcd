/*
 * Connects spawn blockers to the shared copy-and-paste configuration system under one adapter ID.
 * supports selects clicked blocks whose block entity is a spawn blocker. The other context methods
 * cast to that type, so they rely on supports having returned true for the same context. copy
 * returns the controller's saved settings tag. paste checks edit rights, loads the tag against the
 * target level and applies it. describe turns a tag into four translated summary lines, and a
 * malformed tag surfaces as ConfigurationException rather than IllegalArgumentException.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelHeightAccessor;

/** Copies, pastes and describes spawn blocker filter settings. */
public final class SpawnBlockerAdapter implements ConfigurationAdapter {
  @Override public ResourceLocation id() {
    return ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "spawn_blocker");
  }

  @Override public boolean supports(UseOnContext context) {
    return context.getLevel().getBlockEntity(context.getClickedPos()) instanceof SpawnBlockerBlockEntity;
  }

  @Override public boolean mayAccess(UseOnContext context) {
    // Access requires a player who may edit this controller.
    return context.getPlayer() != null
      && ((SpawnBlockerBlockEntity) context.getLevel()
        .getBlockEntity(context.getClickedPos())).mayEdit(context.getPlayer());
  }

  @Override public CompoundTag copy(UseOnContext context) {
    return ((SpawnBlockerBlockEntity) context.getLevel()
      .getBlockEntity(context.getClickedPos())).settings().save();
  }

  @Override public void paste(UseOnContext context, CompoundTag settings) {
    // Permission is checked inside paste itself; a denied player gets an exception carrying the
    // denial message key.
    if (!mayAccess(context)) throw new ConfigurationException("spawn.engineerstoolkit.denied");
    try {
      // Load against this level's height bounds.
      SpawnSettings incoming = SpawnSettings.load(settings, context.getLevel());
      ((SpawnBlockerBlockEntity) context.getLevel()
        .getBlockEntity(context.getClickedPos())).apply(incoming);
    } catch (IllegalArgumentException invalid) {
      // Validation failures from either load or the geometry check in apply become the generic
      // invalid-configuration exception.
      throw ConfigurationException.invalid();
    }
  }

  @Override public List<String> describe(CompoundTag tag) {
    SpawnSettings settings;
    try {
      // No level is available when describing a stored tag, so it loads against the same fixed
      // fallback height range the block entity uses.
      settings = SpawnSettings.load(tag, LevelHeightAccessor.create(-2032, 4064));
    } catch (IllegalArgumentException invalid) {
      throw ConfigurationException.invalid();
    }
    // Line order is summary, shape, radius, redstone mode. The summary takes the total mob count
    // and the count set to true. Example: three listed mobs, two of them enabled, gives arguments
    // 3 and 2.
    return List.of(
      SpawnMessages.text("summary", settings.mobs().size(),
        settings.mobs().values().stream().filter(Boolean::booleanValue).count()).getString(),
      SpawnMessages.text("shape_" + settings.shape().name().toLowerCase(Locale.ROOT))
        .getString(),
      SpawnMessages.text("radius_value", settings.radius()).getString(),
      SpawnMessages.text("rs_" + settings.redstone().name().toLowerCase(Locale.ROOT))
        .getString());
  }
}
