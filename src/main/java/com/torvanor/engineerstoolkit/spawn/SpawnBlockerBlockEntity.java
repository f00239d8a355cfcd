/*
 * Holds one controller's state: filter settings, owner UUID, a revision counter and counts of
 * blocked trader spawns. Settings are created lazily. They are rechecked against the level's
 * height bounds whenever the level is known, on load and on each apply; before that, a fixed
 * fallback range is used. On server levels the entity registers with SpawnBlockerManager on load
 * and unregisters on removal. The same settings tag goes into the world save, client update
 * packets and item custom data. Each read path turns invalid settings into null, so defaults take
 * over.
 */
package com.torvanor.engineerstoolkit.spawn;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Controller state: filter settings, owner and blocked-trader counts. */
public final class SpawnBlockerBlockEntity extends BlockEntity implements MenuProvider {
  /**
   * Shared by the world save, item custom data and removeComponentsFromTag; changing it would
   * orphan every existing saved filter.
   */
  public static final String SETTINGS_KEY = "ToolkitSpawnBlocker";
  /**
   * Null until first read, or after a failed load; settings() then fills in defaults.
   */
  private SpawnSettings settings;
  private UUID owner;
  /**
   * Incremented by every apply but never saved, so it starts from zero again whenever the block
   * entity is recreated.
   */
  private long revision;
  private long blockedTraders;
  private long blockedTraderLlamas;

  /** Number of blocked wandering trader spawns. */
  public long blockedTraders() {
    return blockedTraders;
  }

  /** Number of blocked trader llama spawns. */
  public long blockedTraderLlamas() {
    return blockedTraderLlamas;
  }

  /** Stores only a scalar count of cancelled events, never world contents. */
  public void recordBlockedTrader(EntityType<?> type) {
    // Each counter stops at Long.MAX_VALUE instead of wrapping. A saturated trader count also
    // returns early, because a wandering trader fails the TRADER_LLAMA test. Any other type
    // returns without marking the entity changed.
    if (type == EntityType.WANDERING_TRADER && blockedTraders < Long.MAX_VALUE) {
      ++blockedTraders;
    } else if (type != EntityType.TRADER_LLAMA || blockedTraderLlamas >= Long.MAX_VALUE) {
      return;
    } else {
      ++blockedTraderLlamas;
    }
    setChanged();
  }

  // Safe before a deserialized block entity is attached to a level; the active
  // world later replaces this with its exact height boundaries.
  private static final LevelHeightAccessor FALLBACK =
    LevelHeightAccessor.create(-2032, 4064);

  public SpawnBlockerBlockEntity(BlockPos pos, BlockState state) {
    super(SpawnContent.BLOCK_ENTITY.get(), pos, state);
  }

  public SpawnSettings settings() {
    // Defaults use the attached level when there is one, and the fallback range otherwise.
    if (settings == null) settings = SpawnSettings.defaults(level == null ? FALLBACK : level);
    return settings;
  }
  public long revision() { return revision; }
  public void setOwner(Player player) { owner = player.getUUID(); setChanged(); }
  /**
   * Spectators and players without build rights are always refused. Otherwise an unowned
   * controller is open to everyone, and an owned one to its owner or to players with permission
   * level 2.
   */
  public boolean mayEdit(Player player) {
    return !player.isSpectator() && player.mayBuild()
      && (owner == null || owner.equals(player.getUUID()) || player.hasPermissions(2));
  }

  public void apply(SpawnSettings value) {
    // Revalidate the geometry against the current level's height bounds.
    settings = value.geometry(value.shape(), value.radius(), value.bottom(), value.top(), level);
    ++revision;
    setChanged();
    // Asks the level to resend this block to watching clients, which carries the data from
    // getUpdatePacket.
    if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
  }

  /** Adds an eligible mob to the filter unless it is already listed. */
  public boolean addMob(ResourceLocation id) {
    // Rejects ineligible IDs and any ID already listed, even one that is disabled. An accepted ID
    // is added as enabled and bumps the revision through apply.
    if (!MobLibrary.eligible(id) || settings().mobs().containsKey(id)) return false;
    apply(settings().withMob(id, true));
    return true;
  }

  @Override public void onLoad() {
    super.onLoad();
    if (level != null) {
      // Recompute the controller's exact height boundaries for the loaded dimension.
      SpawnSettings s = settings();
      // Data read before the level was attached used the fallback range; this pass rechecks it
      // against the actual dimension.
      settings = s.geometry(s.shape(), s.radius(), s.bottom(), s.top(), level);
      // Only server-side instances are tracked; setRemoved undoes this registration.
      if (level instanceof ServerLevel server) SpawnBlockerManager.add(server, this);
    }
  }

  @Override public void setRemoved() {
    if (level instanceof ServerLevel server) SpawnBlockerManager.remove(server, this);
    super.setRemoved();
  }

  @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    tag.put(SETTINGS_KEY, settings().save());
    if (owner != null) tag.putUUID("Owner", owner);
    tag.putLong("BlockedTraders", blockedTraders);
    tag.putLong("BlockedTraderLlamas", blockedTraderLlamas);
  }

  @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // An IllegalArgumentException from a corrupt tag clears the settings, so the next settings()
    // call substitutes defaults.
    try { settings = SpawnSettings.load(tag.getCompound(SETTINGS_KEY),
      level == null ? FALLBACK : level); }
    catch (IllegalArgumentException invalid) { settings = null; }
    owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    // A missing key reads as 0, and negative stored counts are raised to zero.
    blockedTraders = Math.max(0, tag.getLong("BlockedTraders"));
    blockedTraderLlamas = Math.max(0, tag.getLong("BlockedTraderLlamas"));
  }

  @Override protected void collectImplicitComponents(DataComponentMap.Builder builder) {
    super.collectImplicitComponents(builder);
    CompoundTag data = new CompoundTag();
    // Puts the settings into the item's custom data under SETTINGS_KEY, which is how pick-block
    // items carry the filter.
    data.put(SETTINGS_KEY, settings().save());
    builder.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
  }

  @Override protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
    super.applyImplicitComponents(input);
    CompoundTag data = input.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    // Custom data without this key leaves the current settings unchanged.
    if (data.contains(SETTINGS_KEY)) {
      try { settings = SpawnSettings.load(data.getCompound(SETTINGS_KEY),
        level == null ? FALLBACK : level); }
      catch (IllegalArgumentException invalid) { settings = null; }
    }
  }

  @Override public void removeComponentsFromTag(CompoundTag tag) {
    super.removeComponentsFromTag(tag);
    // Strips the settings from the tag because they already travel as an item component.
    tag.remove(SETTINGS_KEY);
  }

  @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // A full save without id and position metadata, so clients also receive the owner and the
    // counters.
    return saveWithoutMetadata(registries);
  }
  @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
    // create(this) builds the packet body from getUpdateTag.
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override public Component getDisplayName() { return SpawnMessages.text("title"); }
  @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
    return new SpawnBlockerMenu(id, inventory, this);
  }
}
