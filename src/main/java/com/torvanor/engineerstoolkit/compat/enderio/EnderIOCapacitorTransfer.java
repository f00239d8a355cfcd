/*
 * Copies the capacitor out of one Ender IO machine into a small tag and later installs a matching
 * capacitor into another machine. capture records the capacitor's item id and encoded data, and
 * validate checks any such tag before prepare or describe relies on it. prepare finds a matching
 * capacitor in an upgrade item source or in the player's inventory, then builds a Plan holding the
 * machine slot, the old stack and an edited copy of the player's inventory. The Plan's install
 * applies that state, rollback restores it, and dropReturns spawns leftover items and commits the
 * source.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.content.capacitors.CapacitorItem;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;
import com.enderio.enderio.foundation.inventory.MachineInventory;
import com.enderio.enderio.init.EIODataComponents;
import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.InventoryReturns;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;

final class EnderIOCapacitorTransfer {
	static final String KEY = "RequestedCapacitor";
	/**
	 * Prefix joined with the Plan's feedback key in Plan.feedback() to form a translation key.
	 */
	private static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";

	private EnderIOCapacitorTransfer() {
	}

	/**
	 * Yields an inventory only for a modern machine that supports a capacitor, or a legacy machine
	 * that requires one, and in both cases only when the machine has an inventory; null means
	 * there is no capacitor slot to use.
	 */
	private static MachineInventory inventory(BlockEntity tile) {
		if (tile instanceof PoweredMachineBlockEntity modern && modern.supportsCapacitor() && modern.hasInventory()) {
			return modern.getInventory();
		}
		if (tile instanceof LegacyPoweredMachineBlockEntity legacy && legacy.requiresCapacitor() && legacy.hasInventory()) {
			return legacy.getInventory();
		}
		return null;
	}

	/**
	 * Prefers the stack's capacitor-extension capability, which computes the data with the level's
	 * registry access; otherwise it reads the data component, falling back to CapacitorData.NONE
	 * so the result is never null.
	 */
	private static CapacitorData data(UseOnContext context, ItemStack stack) {
		ICapacitorExtension extension = stack.getCapability(EnderIOCapabilities.CAPACITOR_EXTENSION);
		return extension != null
			? extension.getCapacitorData(stack, context.getLevel().registryAccess())
			: stack.getOrDefault(EIODataComponents.CAPACITOR_DATA, CapacitorData.NONE);
	}

	/**
	 * An empty tag means "no capacitor requested" throughout this class, so it is returned when
	 * there is no capacitor inventory or the slot is empty. Otherwise the item id goes under Item
	 * and the encoded data under Data, and validate runs so a capture can never produce a tag that
	 * pasting would reject.
	 */
	static CompoundTag capture(UseOnContext context, BlockEntity tile) {
		MachineInventory inventory = inventory(tile);
		CompoundTag result = new CompoundTag();
		if (inventory == null) {
			return result;
		}
		ItemStack capacitor = inventory.getStackInSlot(inventory.getLayout().getCapacitorSlot());
		if (capacitor.isEmpty()) {
			return result;
		}
		result.putString("Item", BuiltInRegistries.ITEM.getKey(capacitor.getItem()).toString());
		result.put("Data", CapacitorData.CODEC.encodeStart(NbtOps.INSTANCE, data(context, capacitor)).result().orElseThrow(ConfigurationException::invalid));
		validate(result);
		return result;
	}

	/**
	 * An empty tag passes. A nonempty tag must be at most 4096 bytes, hold exactly Item as a
	 * string and Data as a compound, name a registered CapacitorItem, and decode to a base and
	 * modifiers that are all finite and non-negative. Any failure throws ConfigurationException.
	 */
	static void validate(CompoundTag request) {
		if (request.isEmpty()) {
			return;
		}
		if (request.sizeInBytes() > 4096 || !request.getAllKeys().equals(Set.of("Item", "Data")) || !request.contains("Item", Tag.TAG_STRING) || !request.contains("Data", Tag.TAG_COMPOUND)) {
			throw ConfigurationException.invalid();
		}
		ResourceLocation id = ResourceLocation.tryParse(request.getString("Item"));
		// containsKey is checked before get because get on the item registry returns its default
		// entry, not null, for an unknown id.
		if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || !(BuiltInRegistries.ITEM.get(id) instanceof CapacitorItem)) {
			throw ConfigurationException.invalid();
		}
		CapacitorData parsed = decode(request);
		if (!Float.isFinite(parsed.base()) || parsed.base() < 0 || parsed.modifiers().values().stream().anyMatch(value -> !Float.isFinite(value) || value < 0)) {
			throw ConfigurationException.invalid();
		}
		// Re-encoding the decoded data and comparing it with the stored tag accepts Data only when
		// it is exactly what the codec would write for that value.
		Tag encoded = CapacitorData.CODEC.encodeStart(NbtOps.INSTANCE, parsed).result().orElseThrow(ConfigurationException::invalid);
		if (!encoded.equals(request.get("Data"))) {
			throw ConfigurationException.invalid();
		}
	}

	private static CapacitorData decode(CompoundTag request) {
		return CapacitorData.CODEC.parse(NbtOps.INSTANCE, request.get("Data")).result().orElseThrow(ConfigurationException::invalid);
	}

	/**
	 * Expects a tag that has already passed validate, since parse throws on a malformed id and the
	 * name is resolved on this side.
	 */
	static String describe(CompoundTag request) {
		if (request.isEmpty()) {
			return "Capacitor: none requested";
		}
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(request.getString("Item")));
		return "Capacitor: " + Component.translatable(item.getDescriptionId()).getString();
	}

	/**
	 * validate runs first, so the later parse and decode calls can assume a well-formed request.
	 * If the machine already holds the same item with equal data, a skipped plan reports success
	 * and nothing moves.
	 */
	static Plan prepare(UseOnContext context, BlockEntity tile, CompoundTag request) {
		validate(request);
		if (request.isEmpty()) {
			return Plan.skipped(context, "pasted");
		}
		MachineInventory machine = inventory(tile);
		if (machine == null || !machine.getLayout().supportsCapacitor()) {
			throw ConfigurationException.invalid();
		}
		int capacitorSlot = machine.getLayout().getCapacitorSlot();
		// Copied so that install can detect any change made to the slot after planning.
		ItemStack old = machine.getStackInSlot(capacitorSlot).copy();
		Item requestedItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(request.getString("Item")));
		CapacitorData requestedData = decode(request);
		if (old.is(requestedItem) && data(context, old).equals(requestedData)) {
			return Plan.skipped(context, "pasted");
		}
		UpgradeItemSource source = UpgradeItemSources.create(context);
		ItemStack networkRequest = new ItemStack(requestedItem);
		networkRequest.set(EIODataComponents.CAPACITOR_DATA, requestedData);
		// The network is only simulated when the built stack's effective data matches the request
		// (an extension capability may report other data), the slot accepts it, and a source
		// exists.
		ItemStack networkCandidate = data(context, networkRequest).equals(requestedData) && machine.isItemValid(capacitorSlot, networkRequest) && source != null
			? source.simulate(networkRequest)
			: ItemStack.EMPTY;
		Inventory inventory = context.getPlayer().getInventory();
		int selected = -1;
		// Takes the first slot whose stack is the same item with equal data that the machine
		// accepts; a non-empty network candidate still wins later.
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack candidate = inventory.getItem(slot);
			if (candidate.is(requestedItem) && data(context, candidate).equals(requestedData) && machine.isItemValid(capacitorSlot, candidate)) {
				selected = slot;
				break;
			}
		}
		if (networkCandidate.isEmpty() && selected < 0) {
			GadgetFeedback.missing(networkRequest);
			Plan plan = Plan.skipped(context, "capacitor_missing");
			// Marks the plan out of range only when the source says so, so the feedback can
			// mention range.
			plan.outOfRange = source != null && source.isOutOfRange();
			return plan;
		}
		// Two snapshots: original is used for the checks and restores, planned is the copy edited
		// here. The real inventory stays untouched until install.
		List<ItemStack> original = new ArrayList<>();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			original.add(inventory.getItem(slot).copy());
		}
		List<ItemStack> planned = new ArrayList<>();
		for (ItemStack stack : original) {
			planned.add(stack.copy());
		}
		// Example: with no network candidate and selected slot 5 holding 3, the replacement is one
		// capacitor from slot 5 and planned slot 5 drops to 2.
		ItemStack replacement = networkCandidate.isEmpty() ? planned.get(selected).copyWithCount(1) : networkCandidate;
		if (networkCandidate.isEmpty()) {
			planned.get(selected).shrink(1);
		}
		// The removed capacitor is stored into the planned inventory, passing the used slot or 0
		// when the network supplies the replacement. The stack this returns is kept so dropReturns
		// can spawn it.
		ItemStack remainder = InventoryReturns.store(planned, old, selected < 0 ? 0 : selected);
		// The source is kept only when the network supplies the replacement, so install extracts
		// from it and rollback or commit act on it only then.
		Plan plan = new Plan(context, machine, capacitorSlot, old, replacement, networkCandidate.isEmpty() ? null : source, original, planned, "capacitor_installed");
		plan.returns.add(remainder);
		return plan;
	}

	/**
	 * A skipped plan has a null machine, so its install does nothing and it only carries feedback.
	 */
	static final class Plan {
		private final UseOnContext context;
		private final MachineInventory machine;
		private final int capacitorSlot;
		private final ItemStack old;
		private final ItemStack replacement;
		private final UpgradeItemSource source;
		private final List<ItemStack> original;
		private final List<ItemStack> planned;
		private final String feedback;
		private final InventoryReturns.Drops returns = new InventoryReturns.Drops();
		/**
		 * Set only after every check in install has passed and the source extraction has
		 * succeeded, so rollback can tell whether the machine and inventory need restoring.
		 */
		private boolean started;
		private boolean outOfRange;

		private Plan(UseOnContext context, MachineInventory machine, int capacitorSlot, ItemStack old, ItemStack replacement, UpgradeItemSource source, List<ItemStack> original, List<ItemStack> planned, String feedback) {
			this.context = context;
			this.machine = machine;
			this.capacitorSlot = capacitorSlot;
			this.old = old;
			this.replacement = replacement;
			this.source = source;
			this.original = original;
			this.planned = planned;
			this.feedback = feedback;
		}

		static Plan skipped(UseOnContext context, String feedback) {
			return new Plan(context, null, -1, ItemStack.EMPTY, ItemStack.EMPTY, null, List.of(), List.of(), feedback);
		}

		/**
		 * Fails if the machine slot or any player slot differs from its snapshot. The source
		 * extraction happens before any change, and the extracted stack must be non-empty,
		 * accepted by the slot and carry the planned data.
		 */
		void install() {
			if (machine == null) {
				return;
			}
			Inventory inventory = context.getPlayer().getInventory();
			if (!ItemStack.matches(machine.getStackInSlot(capacitorSlot), old)) {
				throw ConfigurationException.invalid();
			}
			for (int slot = 0; slot < original.size(); slot++) {
				if (!ItemStack.matches(inventory.getItem(slot), original.get(slot))) {
					throw ConfigurationException.invalid();
				}
			}
			ItemStack actual = source == null ? replacement.copy() : source.extract(replacement);
			if (actual.isEmpty() || !machine.isItemValid(capacitorSlot, actual) || !data(context, actual).equals(data(context, replacement))) {
				throw ConfigurationException.invalid();
			}
			started = true;
			// Only slots that the plan changed are written.
			for (int slot = 0; slot < original.size(); slot++) {
				if (!ItemStack.matches(original.get(slot), planned.get(slot))) {
					inventory.setItem(slot, planned.get(slot).copy());
				}
			}
			machine.setStackInSlot(capacitorSlot, actual.copy());
			// Throws with started already true if the machine did not keep the stack, so rollback
			// restores both the machine and the inventory.
			if (!ItemStack.matches(machine.getStackInSlot(capacitorSlot), actual)) {
				throw ConfigurationException.invalid();
			}
			syncInventory();
		}

		/**
		 * Pending returns are always discarded. Before install has started, only the source is
		 * released. Afterwards the old capacitor is put back, and the finally block resets the
		 * changed player slots even if the machine write throws.
		 */
		void rollback() {
			returns.rollback();
			if (!started) {
				if (source != null) {
					source.rollback();
				}
				return;
			}
			try {
				machine.setStackInSlot(capacitorSlot, old.copy());
			} finally {
				Inventory inventory = context.getPlayer().getInventory();
				for (int slot = 0; slot < original.size(); slot++) {
					if (!ItemStack.matches(original.get(slot), planned.get(slot))) {
						inventory.setItem(slot, original.get(slot).copy());
					}
				}
				syncInventory();
				started = false;
				if (source != null) {
					source.rollback();
				}
			}
		}

		/**
		 * Spawns the leftover stacks for the player and then commits the source's extraction.
		 */
		void dropReturns() {
			returns.spawn(context.getPlayer());
			if (source != null) {
				source.commit();
			}
		}

		/**
		 * Besides the player's own inventory menu, any other open container menu is broadcast so
		 * it shows the changed slots.
		 */
		private void syncInventory() {
			Player player = context.getPlayer();
			player.getInventory().setChanged();
			player.inventoryMenu.broadcastChanges();
			if (player.containerMenu != player.inventoryMenu) {
				player.containerMenu.broadcastChanges();
			}
		}

		/**
		 * outOfRange is set only on a missing-capacitor skipped plan, so the range note appears
		 * only with that feedback.
		 */
		Component feedback() {
			return UpgradeItemSources.rangeFeedback(Component.translatable(MESSAGE + feedback), outOfRange);
		}
	}
}
