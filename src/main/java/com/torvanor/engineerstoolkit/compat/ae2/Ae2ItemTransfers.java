/*
 * Copies an AE2 target's upgrade cards and encoded patterns into NBT, then turns such NBT requests
 * back into validated item stacks and applies them in one step that can be undone. prepare
 * validates both requests and builds a Plan, whose constructor snapshots the player inventory and
 * both target inventories. install checks that nothing changed since the snapshot, plans upgrades
 * and patterns on working copies, checks again, extracts the reserved network items, then writes
 * and verifies all three inventories. The caller then calls commit to spawn drops and keep network
 * withdrawals, or rollback to restore the snapshots; every failure is a ConfigurationException.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.ids.AEComponents;
import appeng.api.inventories.InternalInventory;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.core.definitions.AEItems;

import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.InventoryReturns;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** Atomic snapshot, planning, and mutation helpers for the AE2 gadget. */
final class Ae2ItemTransfers {
  private Ae2ItemTransfers() {
  }

  /**
   * Sums counts per registry id string, so two slots holding the same card give one entry, e.g. 1
   * + 1 becomes 2; a target with no upgrade inventory gives an empty tag.
   */
  static CompoundTag captureUpgrades(Ae2Target target) {
    CompoundTag result = new CompoundTag();
    if (target.upgrades() == null)
      return result;
    for (ItemStack stack : target.upgrades()) {
      if (!stack.isEmpty()) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        result.putInt(id, result.getInt(id) + stack.getCount());
      }
    }
    return result;
  }

  /**
   * Writes one entry per slot so indices line up with the target's slots; an empty slot becomes an
   * empty compound, which validatePatterns turns back into ItemStack.EMPTY. Each stack is passed
   * through pattern first, so only its encoding component is saved.
   */
  static ListTag capturePatterns(Ae2Target target, UseOnContext context) {
    ListTag patterns = new ListTag();
    if (target.patterns() == null)
      return patterns;
    if (target.patterns().size() > 1024)
      throw ConfigurationException.invalid();
    for (int slot = 0; slot < target.patterns().size(); slot++) {
      ItemStack stack = target.patterns().getStackInSlot(slot);
      patterns.add(
          stack.isEmpty() ? new CompoundTag() : pattern(stack, context).save(context.getLevel().registryAccess()));
    }
    return patterns;
  }

  /**
   * Picks the encoding component from the item: the four AE2 pattern items map directly, and two
   * addon ids map by registry lookup only if Ae2Compatibility.reviewed accepts the namespace. Any
   * other item, a missing component or a pattern AE2 cannot decode for this level throws.
   */
  static ItemStack pattern(ItemStack source, UseOnContext context) {
    DataComponentType<?> component;
    if (source.is(AEItems.CRAFTING_PATTERN.asItem()))
      component = AEComponents.ENCODED_CRAFTING_PATTERN;
    else if (source.is(AEItems.PROCESSING_PATTERN.asItem()))
      component = AEComponents.ENCODED_PROCESSING_PATTERN;
    else if (source.is(AEItems.STONECUTTING_PATTERN.asItem()))
      component = AEComponents.ENCODED_STONECUTTING_PATTERN;
    else if (source.is(AEItems.SMITHING_TABLE_PATTERN.asItem()))
      component = AEComponents.ENCODED_SMITHING_TABLE_PATTERN;
    else {
      ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(source.getItem());
      String componentId = switch (itemId.toString()) {
        case "advanced_ae:adv_processing_pattern" -> "advanced_ae:encoded_adv_processing_pattern";
        case "appliedpneumatics:amadron_pattern" -> "appliedpneumatics:amadron_pattern";
        default -> throw ConfigurationException.invalid();
      };
      if (!Ae2Compatibility.reviewed(itemId.getNamespace()))
        throw ConfigurationException.invalid();
      component = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(componentId));
      if (component == null)
        throw ConfigurationException.invalid();
    }
    if (!source.has(component))
      throw ConfigurationException.invalid();
    // The new stack has count 1 and default components, so copying only the encoding component
    // drops every other component of the source.
    ItemStack result = new ItemStack(source.getItem());
    copyComponent(result, source, component);
    if (PatternDetailsHelper.decodePattern(result, context.getLevel()) == null)
      throw ConfigurationException.invalid();
    return result;
  }

  /**
   * The type parameter captures the wildcard so that get and set agree on the value type.
   */
  private static <T> void copyComponent(ItemStack destination, ItemStack source, DataComponentType<T> component) {
    destination.set(component, source.get(component));
  }

  /** Returns the requested upgrade counts per item, in item registry id order. */
  static Map<Item, Integer> validateUpgrades(CompoundTag requests) {
    if (requests.size() > 32)
      throw ConfigurationException.invalid();
    Map<Item, Integer> result = new LinkedHashMap<>();
    // Sorting the keys makes the map's insertion order, and so the order planUpgrades handles
    // items in, the same for any ordering of the tag.
    for (String key : requests.getAllKeys().stream().sorted().toList()) {
      ResourceLocation id = ResourceLocation.tryParse(key);
      // Each key must parse, name a registered item and hold an int from 1 to 64, so a count of 0
      // or 65 or a byte tag throws.
      if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || !requests.contains(key, Tag.TAG_INT)
          || requests.getInt(key) < 1 || requests.getInt(key) > 64)
        throw ConfigurationException.invalid();
      result.put(BuiltInRegistries.ITEM.get(id), requests.getInt(key));
    }
    return result;
  }

  static List<ItemStack> validatePatterns(ListTag list, UseOnContext context) {
    // A non-empty list must hold compound tags, which the cast below relies on; at most 1024
    // entries are accepted.
    if (list.size() > 1024 || !list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND)
      throw ConfigurationException.invalid();
    List<ItemStack> result = new ArrayList<>();
    for (Tag entry : list) {
      // An empty compound marks an empty slot and keeps later entries at their slot index.
      if (((CompoundTag) entry).isEmpty()) {
        result.add(ItemStack.EMPTY);
        continue;
      }
      ItemStack stack = ItemStack.parse(context.getLevel().registryAccess(), entry)
          .orElseThrow(ConfigurationException::invalid);
      if (stack.getCount() != 1)
        throw ConfigurationException.invalid();
      ItemStack canonical = pattern(stack, context);
      // Round trip check: the parsed stack must already be in canonical form and its canonical
      // save must equal the entry exactly, so extra components or differing tag data throw.
      if (!ItemStack.isSameItemSameComponents(stack, canonical)
          || !canonical.save(context.getLevel().registryAccess()).equals(entry))
        throw ConfigurationException.invalid();
      result.add(canonical);
    }
    return result;
  }

  /**
   * Both requests are validated before the Plan snapshots anything; no inventory is changed until
   * install.
   */
  static Plan prepare(Ae2Target target, UseOnContext context, CompoundTag upgrades, ListTag patterns) {
    Map<Item, Integer> requestedUpgrades = validateUpgrades(upgrades);
    List<ItemStack> requestedPatterns = validatePatterns(patterns, context);
    return new Plan(target, context, requestedUpgrades, requestedPatterns);
  }

  /**
   * original* lists are snapshots used for checks and rollback, and planned* lists are working
   * copies that planning edits and install writes. started records whether writes have begun;
   * installed, missing and outOfRange are results for the caller.
   */
  static final class Plan {
    private final Ae2Target target;
    private final UseOnContext context;
    private final List<ItemStack> originalPlayer = new ArrayList<>(), plannedPlayer = new ArrayList<>();
    private final List<ItemStack> originalUpgrades, plannedUpgrades, originalPatterns, plannedPatterns;
    private final InventoryReturns.Drops drops = new InventoryReturns.Drops();
    private final Map<Item, Integer> requested;
    private final List<ItemStack> patterns;
    /**
     * Maps an upgrade slot to the stack reserved from the network for it; the real extraction
     * happens only in install, after the second snapshot check.
     */
    private final Map<Integer, ItemStack> networkUpgrades = new LinkedHashMap<>();
    private final UpgradeItemSource network;
    private boolean started;

    int installed, missing;
    boolean outOfRange;

    Plan(Ae2Target target, UseOnContext context, Map<Item, Integer> requested,
        List<ItemStack> patterns) {
      this.target = target;
      this.context = context;
      // A player is required; the player inventory is snapshotted slot by slot, with index i
      // matching inventory slot i.
      Player player = context.getPlayer();
      if (player == null)
        throw ConfigurationException.invalid();
      this.network = UpgradeItemSources.create(context);
      this.requested = requested;
      this.patterns = patterns;
      for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
        originalPlayer.add(player.getInventory().getItem(i).copy());
        plannedPlayer.add(player.getInventory().getItem(i).copy());
      }
      // A null target inventory gives an empty snapshot list.
      originalUpgrades = snapshot(target.upgrades());
      plannedUpgrades = copies(originalUpgrades);
      originalPatterns = snapshot(target.patterns());
      plannedPatterns = copies(originalPatterns);
    }

    /**
     * For each requested item, the count is clamped to getMaxInstalled and the excess counted as
     * missing. E.g. request 3 with capacity 2 and one already installed: wanted is 2, missing
     * rises by 1, and the loop installs one card.
     */
    private void planUpgrades(Map<Item, Integer> requested) {
      IUpgradeInventory upgrades = target.upgrades();
      if (upgrades == null) {
        missing += requested.values().stream().mapToInt(Integer::intValue).sum();
        requested.keySet().forEach(item -> GadgetFeedback.blocked(new ItemStack(item), "incompatible"));
        return;
      }
      for (var entry : requested.entrySet()) {
        Item item = entry.getKey();
        int capacity = upgrades.getMaxInstalled(item);
        if (capacity <= 0) {
          missing += entry.getValue();
          GadgetFeedback.blocked(new ItemStack(item), "incompatible");
          continue;
        }
        int wanted = Math.min(entry.getValue(), capacity);
        missing += Math.max(0, entry.getValue() - capacity);
        if (entry.getValue() > capacity)
          GadgetFeedback.blocked(new ItemStack(item), "upgrade_limit");
        // The planned count includes cards already installed, so only the shortfall is filled, one
        // card per pass.
        while (count(plannedUpgrades, item) < wanted) {
          int destination = upgradeSlot(requested);
          if (destination < 0) {
            missing += wanted - count(plannedUpgrades, item);
            GadgetFeedback.blocked(new ItemStack(item), "no_slot");
            break;
          }
          final int available;
          // The network is tried first; only when it grants nothing is one item reserved from the
          // player inventory.
          ItemStack incoming = network == null ? ItemStack.EMPTY : network.simulate(new ItemStack(item));
          boolean fromNetwork = !incoming.isEmpty();
          if (incoming.isEmpty()) {
            available = find(item);
            if (available < 0) {
              GadgetFeedback.missing(new ItemStack(item));
              missing += wanted - count(plannedUpgrades, item);
              outOfRange |= network != null && network.isOutOfRange();
              break;
            }
            incoming = reserve(available);
          } else
            available = 0;
          // The stack that was in the chosen slot goes back to the player through returnItem.
          ItemStack replaced = plannedUpgrades.set(destination, incoming);
          if (fromNetwork)
            networkUpgrades.put(destination, incoming.copy());
          returnItem(replaced, available);
          installed++;
        }
      }
      // Rechecks every requested item against its capacity after all slots are filled; any excess
      // throws and aborts the plan.
      for (var entry : requested.entrySet())
        if (count(plannedUpgrades, entry.getKey()) > upgrades.getMaxInstalled(entry.getKey()))
          throw ConfigurationException.invalid();
    }

    /**
     * Returns the first empty slot, else the first slot whose item is planned more often than
     * requested, with unrequested items counting as 0 requested. E.g. requested {A:1} with slots
     * [A, B]: A is 1, not more than 1; B is 1, more than 0, so slot 1. Returns -1 if no slot
     * qualifies.
     */
    private int upgradeSlot(Map<Item, Integer> requested) {
      for (int i = 0; i < plannedUpgrades.size(); i++)
        if (plannedUpgrades.get(i).isEmpty())
          return i;
      for (int i = 0; i < plannedUpgrades.size(); i++) {
        ItemStack old = plannedUpgrades.get(i);
        if (count(plannedUpgrades, old.getItem()) > requested.getOrDefault(old.getItem(), 0))
          return i;
      }
      return -1;
    }

    /**
     * An empty desired entry leaves that target slot as it is. A slot beyond the target or
     * rejected by isItemValid counts as missing, and a slot already holding the same pattern is
     * skipped at no cost.
     */
    private void planPatterns(List<ItemStack> desired) {
      for (int slot = 0; slot < desired.size(); slot++) {
        ItemStack requested = desired.get(slot);
        if (requested.isEmpty())
          continue;
        if (slot >= plannedPatterns.size() || !target.patterns().isItemValid(slot, requested)) {
          missing++;
          GadgetFeedback.blocked(requested, "no_slot");
          continue;
        }
        ItemStack old = plannedPatterns.get(slot);
        if (!old.isEmpty() && samePattern(old, requested))
          continue;
        // Each pattern written costs one blank pattern from the player inventory; the network is
        // not used here.
        int available = find(AEItems.BLANK_PATTERN.asItem());
        if (available < 0) {
          missing++;
          GadgetFeedback.missing(AEItems.BLANK_PATTERN.stack());
        } else {
          reserve(available);
          plannedPatterns.set(slot, requested.copy());
          // The displaced pattern is returned to the player's planned inventory.
          returnItem(old, available);
          installed++;
        }
      }
    }

    /**
     * The existing stack is canonicalized first; an existing pattern that fails validation counts
     * as different and is replaced.
     */
    private boolean samePattern(ItemStack a, ItemStack b) {
      try {
        return ItemStack.isSameItemSameComponents(pattern(a, context), b);
      } catch (ConfigurationException ignored) {
        return false;
      }
    }

    /**
     * Searches the planned copy, so earlier reservations are accounted for; only the main
     * inventory and the offhand are searched, and the armor slots between them are skipped.
     */
    private int find(Item item) {
      for (int i = 0; i < plannedPlayer.size(); i++)
        if ((i < Inventory.INVENTORY_SIZE || i == Inventory.SLOT_OFFHAND) && plannedPlayer.get(i).is(item) && !plannedPlayer.get(i).isEmpty())
          return i;
      return -1;
    }

    /**
     * Takes one item from the planned player slot and returns it as a count-1 stack.
     */
    private ItemStack reserve(int slot) {
      ItemStack stack = plannedPlayer.get(slot);
      ItemStack reserved = stack.copyWithCount(1);
      stack.shrink(1);
      return reserved;
    }

    /**
     * InventoryReturns.store places the stack into the planned player inventory; whatever it
     * returns is added to drops, which commit spawns and rollback discards.
     */
    private void returnItem(ItemStack stack, int consumedSlot) {
      if (!stack.isEmpty()) {
        drops.add(InventoryReturns.store(plannedPlayer, stack.copy(), consumedSlot));
      }
    }

    /**
     * The snapshot check runs before and after planning. Network items are extracted before
     * started is set, so a failed extraction is undone by network rollback alone. After the
     * writes, the target inventories are read back and compared with the plan.
     */
    void install() {
      assertOriginal();
      planUpgrades(requested);
      planPatterns(patterns);
      assertOriginal();
      for (var entry : networkUpgrades.entrySet())
        plannedUpgrades.set(entry.getKey(), network.extract(entry.getValue()));
      started = true;
      write(target.upgrades(), plannedUpgrades);
      write(target.patterns(), plannedPatterns);
      writePlayer(plannedPlayer);
      assertSame(target.upgrades(), plannedUpgrades);
      assertSame(target.patterns(), plannedPatterns);
    }

    /**
     * Compares every player slot and both target inventories with the constructor's snapshots; any
     * difference throws.
     */
    private void assertOriginal() {
      for (int i = 0; i < originalPlayer.size(); i++)
        if (!ItemStack.matches(context.getPlayer().getInventory().getItem(i), originalPlayer.get(i)))
          throw ConfigurationException.invalid();
      assertSame(target.upgrades(), originalUpgrades);
      assertSame(target.patterns(), originalPatterns);
    }

    /**
     * Spawns the collected drops, marks the target changed and tells the network to keep its
     * withdrawals.
     */
    void commit() {
      drops.spawn(context.getPlayer());
      target.changed();
      if (network != null)
        network.commit();
    }

    /**
     * If no write has started, only network reservations are undone. Otherwise all three
     * inventories are restored even if one restore fails: the first exception is kept, later ones
     * are added as suppressed, and it is rethrown after the network rollback.
     */
    void rollback() {
      drops.rollback();
      if (!started) {
        if (network != null)
          network.rollback();
        return;
      }
      RuntimeException failure = null;
      try {
        write(target.upgrades(), originalUpgrades);
      } catch (RuntimeException ex) {
        failure = ex;
      }
      try {
        write(target.patterns(), originalPatterns);
      } catch (RuntimeException ex) {
        if (failure == null)
          failure = ex;
        else
          failure.addSuppressed(ex);
      }
      try {
        writePlayer(originalPlayer);
      } catch (RuntimeException ex) {
        if (failure == null)
          failure = ex;
        else
          failure.addSuppressed(ex);
      }
      target.changed();
      started = false;
      if (network != null)
        network.rollback();
      if (failure != null)
        throw failure;
    }

    /**
     * Writes a copy into every listed slot, then broadcasts the changes to the inventory menu and
     * to any other open container menu.
     */
    private void writePlayer(List<ItemStack> stacks) {
      Player player = context.getPlayer();
      for (int i = 0; i < stacks.size(); i++)
        player.getInventory().setItem(i, stacks.get(i).copy());
      player.getInventory().setChanged();
      player.inventoryMenu.broadcastChanges();
      if (player.containerMenu != player.inventoryMenu)
        player.containerMenu.broadcastChanges();
    }

    /**
     * A null inventory is skipped and a size mismatch throws; only slots that differ are
     * rewritten.
     */
    private static void write(InternalInventory inventory, List<ItemStack> stacks) {
      if (inventory == null)
        return;
      if (inventory.size() != stacks.size())
        throw ConfigurationException.invalid();
      for (int i = 0; i < stacks.size(); i++)
        if (!ItemStack.matches(inventory.getStackInSlot(i), stacks.get(i)))
          inventory.setItemDirect(i, stacks.get(i).copy());
    }

    /**
     * A null inventory matches only an empty list; otherwise size and every slot must match.
     */
    private static void assertSame(InternalInventory inventory, List<ItemStack> stacks) {
      if (inventory == null && stacks.isEmpty())
        return;
      if (inventory == null || inventory.size() != stacks.size())
        throw ConfigurationException.invalid();
      for (int i = 0; i < stacks.size(); i++)
        if (!ItemStack.matches(inventory.getStackInSlot(i), stacks.get(i)))
          throw ConfigurationException.invalid();
    }

    /**
     * Inventories over 1024 slots are rejected.
     */
    private static List<ItemStack> snapshot(InternalInventory inventory) {
      List<ItemStack> result = new ArrayList<>();
      if (inventory != null) {
        if (inventory.size() > 1024)
          throw ConfigurationException.invalid();
        for (int i = 0; i < inventory.size(); i++)
          result.add(inventory.getStackInSlot(i).copy());
      }
      return result;
    }

    private static List<ItemStack> copies(List<ItemStack> stacks) {
      return new ArrayList<>(stacks.stream().map(ItemStack::copy).toList());
    }

    /**
     * Sums stack counts over all slots, so a stack of 2 counts as 2.
     */
    private static int count(List<ItemStack> stacks, Item item) {
      return stacks.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }
  }
}
