/*
 * Supplies upgrade items from the AE2 grid that the gadget is linked to. simulate only reserves
 * counts in memory, checking a simulated powered extraction of the running total per item key.
 * extract later removes at most the reserved amount and logs each withdrawal. commit forgets the
 * log, and rollback reinserts logged items into the storage they came from, giving any remainder
 * to the player.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** Reserves only items that are in the grid and can be extracted with the grid's power. */
final class Ae2NetworkUpgrades implements UpgradeItemSource {
  /**
   * One real extraction, kept so rollback can insert the same amount back into the same storage.
   */
  private record Withdrawal(MEStorage storage, AEItemKey key, long count) {
  }

  private final IGridNode node;
  private final Player player;
  private final IActionSource source;
  /**
   * Taken from the link lookup but reported only after a simulate attempt.
   */
  private final boolean outOfRange;
  private boolean attempted;
  /**
   * Running total reserved per key across all simulate calls of this plan.
   */
  private final Map<AEItemKey, Long> reserved = new LinkedHashMap<>();
  private final List<Withdrawal> withdrawn = new ArrayList<>();

  Ae2NetworkUpgrades(UseOnContext context) {
    player = context.getPlayer();
    Ae2GadgetLink.Access access = Ae2GadgetLink.findAccess(context);
    node = access.node();
    outOfRange = access.outOfRange();
    source = player == null ? IActionSource.empty() : IActionSource.ofPlayer(player);
  }

  @Override
  public ItemStack simulate(ItemStack requested) {
    if (requested.isEmpty())
      return ItemStack.EMPTY;
    // Set before the node check, so a missing grid is still reported as out of range after any
    // non-empty request.
    attempted = true;
    if (node == null)
      return ItemStack.EMPTY;
    AEItemKey key = AEItemKey.of(requested);
    long alreadyReserved = reserved.getOrDefault(key, 0L);
    long total = alreadyReserved + requested.getCount();
    IGrid grid = node.getGrid();
    long available = StorageHelper.poweredExtraction(grid.getEnergyService(), grid.getStorageService().getInventory(),
        key, total, source, Actionable.SIMULATE);
    // Only the part beyond earlier reservations is granted. E.g. 2 already reserved and 1
    // requested gives a total of 3; if the grid can supply 2, grant is min(1, 0) = 0 and nothing
    // is returned, and if it can supply 3, grant is 1.
    long grant = Math.min(requested.getCount(), Math.max(0, available - alreadyReserved));
    if (grant == 0)
      return ItemStack.EMPTY;
    reserved.put(key, alreadyReserved + grant);
    return requested.copyWithCount((int) grant);
  }

  @Override
  public ItemStack simulateMatchingItem(ItemStack requested) {
    ItemStack exact = simulate(requested);
    if (!exact.isEmpty() || node == null || requested.isEmpty())
      return exact;
    AEItemKey exactKey = AEItemKey.of(requested);
    // Fall back to another stored variant of the same item.
    var candidates = node.getGrid().getStorageService().getCachedInventory().findFuzzy(exactKey, FuzzyMode.IGNORE_ALL);
    for (var candidate : candidates) {
      if (!(candidate.getKey() instanceof AEItemKey key) || key.getItem() != requested.getItem()
          || key.equals(exactKey) || candidate.getLongValue() <= 0)
        continue;
      ItemStack supplied = simulate(key.toStack(requested.getCount()));
      if (!supplied.isEmpty())
        return supplied;
    }
    return ItemStack.EMPTY;
  }

  @Override
  public ItemStack extract(ItemStack requested) {
    if (node == null || requested.isEmpty())
      return ItemStack.EMPTY;
    AEItemKey key = AEItemKey.of(requested);
    long left = reserved.getOrDefault(key, 0L);
    // Only items reserved by simulate may be extracted.
    if (left < requested.getCount())
      throw ConfigurationException.invalid();
    IGrid grid = node.getGrid();
    appeng.api.storage.MEStorage inventory = grid.getStorageService().getInventory();
    long amount = StorageHelper.poweredExtraction(grid.getEnergyService(), inventory, key, requested.getCount(),
        source, Actionable.MODULATE);
    // A partial extraction is logged before the count check throws, so rollback still returns it.
    if (amount > 0) {
      withdrawn.add(new Withdrawal(inventory, key, amount));
    }
    if (amount != requested.getCount())
      throw ConfigurationException.invalid();
    reserved.put(key, left - amount);
    return key.toStack((int) amount);
  }

  @Override
  public boolean isOutOfRange() {
    return attempted && outOfRange;
  }

  @Override
  public void commit() {
    withdrawn.clear();
  }

  @Override
  public void rollback() {
    // Items the storage does not accept are added to the player inventory, and whatever does not
    // fit there is dropped.
    for (Withdrawal withdrawal : withdrawn) {
      long restored = withdrawal.storage().insert(withdrawal.key(), withdrawal.count(), Actionable.MODULATE, source);
      long remainder = withdrawal.count() - restored;
      if (remainder > 0) {
        ItemStack stack = withdrawal.key().toStack((int) remainder);
        player.getInventory().add(stack);
        if (!stack.isEmpty())
          player.drop(stack, false);
      }
    }
    withdrawn.clear();
    // Broadcasts inventory changes to the player's menus when there is a player.
    if (player != null) {
      player.getInventory().setChanged();
      player.inventoryMenu.broadcastChanges();
      if (player.containerMenu != player.inventoryMenu)
        player.containerMenu.broadcastChanges();
    }
  }
}
