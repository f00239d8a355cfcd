/*
 * Draws a small picture of a mob type in a GUI cell. It prefers a live entity model, then falls
 * back to a namespace logo and finally to a flat placeholder. Entities are built once per ID in
 * the current client level and cached. An empty Optional records a type that cannot be built or
 * rendered, so it is not retried until the cache is cleared. The cache is dropped when the client
 * level changes, when clear is called, or when it passes its size cap. A rendering error never
 * propagates: the pose stack, scissor, shadow and lighting state are restored before the fallback
 * drawing.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.torvanor.engineerstoolkit.multiblock.BuilderScreen;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Small client-side cache of entity portraits for the spawn-blocker GUI. */
public final class MobPortraits {
  /**
   * Maps an ID to a prebuilt entity, or to empty when the type is unregistered, not living, or
   * failed to build or render.
   */
  private static final Map<ResourceLocation, Optional<LivingEntity>> CACHE = new HashMap<>();
  /**
   * The level the cached entities were created in, compared by reference.
   */
  private static ClientLevel lastLevel;

  private MobPortraits() {}
  public static void clear() { CACHE.clear(); lastLevel = null; }

  public static void render(GuiGraphics graphics, ResourceLocation id, int x, int y) {
    Minecraft mc = Minecraft.getInstance();
    // Each entity refers to the level it was created in, so a new or absent level invalidates
    // every cached entry.
    if (mc.level != lastLevel) { CACHE.clear(); lastLevel = mc.level; }
    if (mc.level == null) return; // entities cannot be created outside a level
    // Example: with 81 entries, a new ID wipes all of them before it is inserted; an ID that is
    // already cached never triggers the wipe.
    if (CACHE.size() > 80 && !CACHE.containsKey(id)) CACHE.clear(); // cheap size cap
    Optional<LivingEntity> entity = CACHE.computeIfAbsent(id, key -> {
      try {
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(key)) return Optional.<LivingEntity>empty();
        Entity created = BuiltInRegistries.ENTITY_TYPE.get(key).create(mc.level);
        return created instanceof LivingEntity mob
          ? Optional.of(mob) : Optional.<LivingEntity>empty();
      } catch (RuntimeException | LinkageError failed) {
        return Optional.<LivingEntity>empty();
      }
    });
    if (entity.isPresent()) {
      PoseStack pose = graphics.pose();
      // Remembering the top pose lets the finally block pop any pushes left behind by a renderer
      // that threw partway through.
      PoseStack.Pose saved = pose.last();
      boolean rendered = false;
      try {
        // Draws into the 24 by 24 cell at scale 14. The gaze point is fixed near the top-left
        // rather than the real mouse position, so the model does not turn.
        InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, x, y, x + 24,
          y + 24, 14, 0F, x + 10, y + 5, entity.get());
        rendered = true;
      } catch (RuntimeException | LinkageError failed) {
        CACHE.put(id, Optional.empty()); // a failing third-party renderer must not break the GUI
      } finally {
        while (pose.last() != saved) pose.popPose(); // restore the pose stack
        // Only a failed render can leave a scissor active. disableScissor throws
        // IllegalStateException when none is set, and that exception is ignored.
        if (!rendered) {
          try { graphics.disableScissor(); } catch (IllegalStateException ignored) {}
        }
        // Restores the shadow flag and the GUI's usual 3D-item lighting changed by entity
        // rendering, whether or not rendering succeeded.
        mc.getEntityRenderDispatcher().setRenderShadow(true);
        Lighting.setupFor3DItems();
      }
      // A successful render stops here. Otherwise drawing falls through to the logo and then to
      // the placeholder.
      if (rendered) return;
    }
    // The placeholder shapes below are drawn only when no logo exists for the namespace.
    if (BuilderScreen.drawLogo(graphics, id.getNamespace(), x + 2, y + 2)) return;
    graphics.fill(x + 6, y + 3, x + 18, y + 13, 0xFF9FB2BF); // simple placeholder figure
    graphics.fill(x + 8, y + 6, x + 10, y + 8, 0xFF101C27);
    graphics.fill(x + 14, y + 6, x + 16, y + 8, 0xFF101C27);
    graphics.fill(x + 4, y + 14, x + 20, y + 22, 0xFF6B7E8C);
  }
}
