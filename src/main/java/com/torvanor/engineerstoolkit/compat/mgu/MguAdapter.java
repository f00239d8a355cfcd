/*
 * Copies the settings and upgrade counts of a supported mob_grinding_utils block into a
 * CompoundTag, and later pastes such a tag onto a block of the same device. copy reads entity
 * fields and block-state properties, and slots maps each upgrade index to one physical slot.
 * pasteWithFeedback first validates the payload against the target's own copy. It then snapshots
 * the block entity and the player inventory, and pays for missing upgrades from an external source
 * or the inventory before applying the settings. Any RuntimeException restores the snapshots,
 * rolls back the external source and is rethrown. describe turns a payload into short labelled
 * lines.
 */
package com.torvanor.engineerstoolkit.compat.mgu;

import com.torvanor.engineerstoolkit.GadgetFeedback;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSource;
import com.torvanor.engineerstoolkit.compat.UpgradeItemSources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

import mob_grinding_utils.ModBlocks;
import mob_grinding_utils.ModItems;
import mob_grinding_utils.blocks.BlockDragonMuffler;
import mob_grinding_utils.blocks.BlockEnderInhibitorOn;
import mob_grinding_utils.blocks.BlockWitherMuffler;
import mob_grinding_utils.blocks.BlockXPTap;
import mob_grinding_utils.config.ServerConfig;
import mob_grinding_utils.tile.TileEntityAbsorptionHopper;
import mob_grinding_utils.tile.TileEntityFan;
import mob_grinding_utils.tile.TileEntityInventoryHelper;
import mob_grinding_utils.tile.TileEntityMGUSpawner;
import mob_grinding_utils.tile.TileEntitySaw;
import mob_grinding_utils.tile.TileEntityXPSolidifier;
import mob_grinding_utils.tile.TileEntityXPTap;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class MguAdapter implements ConfigurationAdapter {

	/**
	 * Registry paths accepted by supports; kind yields a path only inside the mob_grinding_utils
	 * namespace, so same-named blocks from other namespaces never match.
	 */
	private static final Set<String> BLOCKS = Set.of(
			"fan",
			"saw",
			"absorption_hopper",
			"entity_spawner",
			"xpsolidifier",
			"xp_tap",
			"dragon_muffler",
			"wither_muffler",
			"ender_inhibitor_on",
			"ender_inhibitor_off"
	);

	@Override
	public ResourceLocation id() {
		return ResourceLocation.parse("engineerstoolkit:mob_grinding_utils");
	}

	/**
	 * Looks up the clicked block's registry key; any other namespace gives an empty string, which
	 * is in neither BLOCKS nor any prefix test.
	 */
	private String kind(UseOnContext context) {
		ResourceLocation key = BuiltInRegistries.BLOCK.getKey(context.getLevel().getBlockState(context.getClickedPos()).getBlock());
		return key.getNamespace().equals("mob_grinding_utils") ? key.getPath() : "";
	}

	@Override
	public boolean supports(UseOnContext context) {
		return BLOCKS.contains(kind(context));
	}

	@Override
	public boolean canPasteFrom(UseOnContext context, ResourceLocation source) {
		// Beyond the default rule, either ender inhibitor variant accepts a copy from the other,
		// e.g. a copy from ender_inhibitor_off pasted onto ender_inhibitor_on. Both variants copy
		// the same device name, so validate also passes.
		return ConfigurationAdapter.super.canPasteFrom(context, source)
				|| (source.getNamespace().equals("mob_grinding_utils")
				&& source.getPath().startsWith("ender_inhibitor_")
				&& kind(context).startsWith("ender_inhibitor_"));
	}

	/**
	 * One upgrade slot seen through a getter and setter, with the only item it counts and the
	 * highest count copy and validate allow.
	 */
	private record Slot(Supplier<ItemStack> get, Consumer<ItemStack> set, Item item, int limit) {}

	/**
	 * List position i is the index used in the "upgradeN" keys, so copy, validate,
	 * pasteWithFeedback and describe all rely on this order. A null or unmatched entity gives an
	 * empty list, since instanceof is false for null.
	 */
	private List<Slot> slots(BlockEntity be) {
		ArrayList<Slot> slots = new ArrayList<>();
		if (be instanceof TileEntityInventoryHelper inv) {
			Item[] items = be instanceof TileEntityFan
					? new Item[]{ModItems.FAN_UPGRADE_WIDTH.get(), ModItems.FAN_UPGRADE_HEIGHT.get(), ModItems.FAN_UPGRADE_SPEED.get()}
					: be instanceof TileEntityAbsorptionHopper
					? new Item[]{ModItems.ABSORPTION_UPGRADE.get()}
					: be instanceof TileEntitySaw
					? new Item[]{ModItems.SAW_UPGRADE_SHARPNESS.get(), ModItems.SAW_UPGRADE_LOOTING.get(), ModItems.SAW_UPGRADE_FIRE.get(), ModItems.SAW_UPGRADE_SMITE.get(), ModItems.SAW_UPGRADE_ARTHROPOD.get(), ModItems.SAW_UPGRADE_BEHEADING.get()}
					: new Item[0];
			for (int i = 0; i < items.length; i++) {
				// Copied into a final local so the lambdas capture this iteration's index.
				int slot = i;
				// Fan width and height allow 3 and speed allows 10, the hopper allows 6, and any
				// other inventory entity reaching the loop is the saw, which takes its limit from
				// server config.
				int max = be instanceof TileEntityFan ? (i == 2 ? 10 : 3) : be instanceof TileEntityAbsorptionHopper ? 6 : ServerConfig.MASHER_MAX_UPGRADES.get();
				slots.add(new Slot(() -> inv.getItem(slot), stack -> inv.setItem(slot, stack), items[i], max));
			}
		} else if (be instanceof TileEntityMGUSpawner spawner) {
			Item[] items = new Item[]{ModItems.SPAWNER_UPGRADE_WIDTH.get(), ModItems.SPAWNER_UPGRADE_HEIGHT.get(), ModItems.XP_SOLIDIFIER_UPGRADE.get()};
			// Spawner upgrades live in inputSlots 1 to 3, so slot 0 is never read or written here.
			for (int i = 0; i < 3; i++) {
				int slot = i + 1;
				slots.add(new Slot(() -> spawner.inputSlots.getStackInSlot(slot), stack -> spawner.inputSlots.setStackInSlot(slot, stack), items[i], 5));
			}
		} else if (be instanceof TileEntityXPSolidifier solidifier) {
			slots.add(new Slot(() -> solidifier.inputSlots.getStackInSlot(1), stack -> solidifier.inputSlots.setStackInSlot(1, stack), ModItems.XP_SOLIDIFIER_UPGRADE.get(), 9));
		}
		return slots;
	}

	@Override
	public CompoundTag copy(UseOnContext context) {
		CompoundTag tag = new CompoundTag();
		// Both inhibitor variants record one shared device name, which lets validate's string
		// check accept a copy from either onto either.
		tag.putString("device", kind(context).startsWith("ender_inhibitor_") ? "ender_inhibitor" : kind(context));
		BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		if (be instanceof TileEntityFan f) tag.putBoolean("area", f.showRenderBox);
		if (be instanceof TileEntityAbsorptionHopper h) {
			tag.putBoolean("area", h.showRenderBox);
			tag.putInt("x", h.getoffsetX());
			tag.putInt("y", h.getoffsetY());
			tag.putInt("z", h.getoffsetZ());
			// Each of the six side statuses is stored as its enum ordinal; validate allows 0 to 2
			// and apply indexes values() with it.
			for (int i = 0; i < 6; i++) tag.putInt("side" + i, h.status[i].ordinal());
		}
		if (be instanceof TileEntityMGUSpawner s) {
			tag.putBoolean("area", s.showRenderBox);
			tag.putBoolean("enabled", s.isOn);
			tag.putInt("x", s.getoffsetX());
			tag.putInt("y", s.getoffsetY());
			tag.putInt("z", s.getoffsetZ());
		}
		if (be instanceof TileEntityXPSolidifier x) {
			tag.putBoolean("enabled", x.isOn);
			tag.putInt("output", x.outputDirection.ordinal());
		}
		// The tap's on state comes from the POWERED block property, not from a block entity field.
		if (be instanceof TileEntityXPTap) tag.putBoolean("enabled", state.getValue(BlockXPTap.POWERED));
		if (state.getBlock() instanceof BlockDragonMuffler) tag.putBoolean("mode", state.getValue(BlockDragonMuffler.MODE));
		if (state.getBlock() instanceof BlockWitherMuffler) tag.putBoolean("mode", state.getValue(BlockWitherMuffler.MODE));
		// Here enabled is derived from the registry path, so a copy from the off block records
		// false.
		if (state.getBlock() instanceof BlockEnderInhibitorOn) tag.putBoolean("enabled", kind(context).equals("ender_inhibitor_on"));

		List<Slot> slots = slots(be);
		for (int i = 0; i < slots.size(); i++) {
			ItemStack stack = slots.get(i).get.get();
			// Only the expected item counts, capped at the limit: a slot holding a different item
			// records 0.
			tag.putInt("upgrade" + i, stack.is(slots.get(i).item) ? Math.min(stack.getCount(), slots.get(i).limit) : 0);
		}
		return tag;
	}

	// The target's own copy serves as the schema: keys and tag types must match and values stay in range.
	private void validate(UseOnContext context, CompoundTag tag) {
		// Everything here runs before any world or inventory change, so a rejected payload leaves
		// the target untouched.
		CompoundTag schema = copy(context);
		// Key sets must match exactly, e.g. a fan payload with upgrade2 fails on a hopper that has
		// only upgrade0.
		if (!tag.getAllKeys().equals(schema.getAllKeys())) throw ConfigurationException.invalid();
		List<Slot> slots = slots(context.getLevel().getBlockEntity(context.getClickedPos()));
		for (String key : schema.getAllKeys()) {
			// tag.get cannot miss here because the key sets were just shown equal.
			if (tag.get(key).getId() != schema.get(key).getId()) throw ConfigurationException.invalid();
			// Byte tags hold the booleans; string tags hold only the device name.
			if (schema.contains(key, Tag.TAG_BYTE)) {
				if (tag.getByte(key) < 0 || tag.getByte(key) > 1) throw ConfigurationException.invalid();
			} else if (schema.contains(key, Tag.TAG_STRING)) {
				// The device string must equal the target's own, so a fan copy is rejected on a
				// saw.
				if (!tag.getString(key).equals(schema.getString(key))) throw ConfigurationException.invalid();
			} else {
				int value = tag.getInt(key);
				// Offsets x, y and z span -10 to 10; side statuses 0 to 2; output 0 to 4; upgradeN
				// up to its slot's limit, found by taking the text after "upgrade", e.g.
				// "upgrade2" gives slot 2.
				int low = key.equals("x") || key.equals("y") || key.equals("z") ? -10 : 0;
				int high = key.startsWith("upgrade") ? slots.get(Integer.parseInt(key.substring(7))).limit : key.startsWith("side") ? 2 : key.equals("output") ? 4 : 10;
				if (value < low || value > high) throw ConfigurationException.invalid();
			}
		}
	}

	/**
	 * Assumes a payload already passed validate, since the enum lookups index values() directly.
	 */
	private void apply(UseOnContext context, CompoundTag tag) {
		BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		if (be instanceof TileEntityFan f) {
			f.showRenderBox = tag.getBoolean("area");
			f.setAABBWithModifiers();
		}
		if (be instanceof TileEntityAbsorptionHopper h) {
			h.showRenderBox = tag.getBoolean("area");
			h.offsetX = tag.getInt("x");
			h.offsetY = tag.getInt("y");
			h.offsetZ = tag.getInt("z");
			// Each offset is written raw, then reassigned from its getter, so the field ends up
			// holding whatever the getter reports for the new value.
			h.offsetX = h.getoffsetX();
			h.offsetY = h.getoffsetY();
			h.offsetZ = h.getoffsetZ();
			for (int i = 0; i < 6; i++) {
				h.status[i] = TileEntityAbsorptionHopper.EnumStatus.values()[tag.getInt("side" + i)];
			}
		}
		if (be instanceof TileEntityMGUSpawner s) {
			s.showRenderBox = tag.getBoolean("area");
			s.isOn = tag.getBoolean("enabled");
			s.offsetX = tag.getInt("x");
			s.offsetY = tag.getInt("y");
			s.offsetZ = tag.getInt("z");
			s.offsetX = s.getoffsetX();
			s.offsetY = s.getoffsetY();
			s.offsetZ = s.getoffsetZ();
		}
		if (be instanceof TileEntityXPSolidifier x) {
			x.isOn = tag.getBoolean("enabled");
			x.outputDirection = TileEntityXPSolidifier.OutputDirection.values()[tag.getInt("output")];
		}
		if (be instanceof TileEntityXPTap t) {
			// The block state is changed first, then the entity is told the same value through
			// setActive.
			context.getLevel().setBlock(context.getClickedPos(), state.setValue(BlockXPTap.POWERED, tag.getBoolean("enabled")), Block.UPDATE_ALL);
			t.setActive(tag.getBoolean("enabled"));
		}
		if (state.getBlock() instanceof BlockDragonMuffler) {
			context.getLevel().setBlock(context.getClickedPos(), state.setValue(BlockDragonMuffler.MODE, tag.getBoolean("mode")), Block.UPDATE_ALL);
		}
		if (state.getBlock() instanceof BlockWitherMuffler) {
			context.getLevel().setBlock(context.getClickedPos(), state.setValue(BlockWitherMuffler.MODE, tag.getBoolean("mode")), Block.UPDATE_ALL);
		}
		if (state.getBlock() instanceof BlockEnderInhibitorOn) {
			// On and off are separate blocks; swap the block and keep its facing.
			BlockEnderInhibitorOn block = (BlockEnderInhibitorOn) ModBlocks.ENDER_INHIBITOR_ON.getBlock();
			if (!tag.getBoolean("enabled")) block = (BlockEnderInhibitorOn) ModBlocks.ENDER_INHIBITOR_OFF.getBlock();
			context.getLevel().setBlock(context.getClickedPos(), block.defaultBlockState().setValue(BlockEnderInhibitorOn.TYPE, state.getValue(BlockEnderInhibitorOn.TYPE)), Block.UPDATE_ALL);
		}
		// Runs after any setBlock above, so it marks and broadcasts whatever block and entity now
		// occupy the position.
		sync(context);
	}

	private void sync(UseOnContext context) {
		// Marks the entity dirty, resends the current state to clients and invalidates cached
		// capabilities at the position.
		BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
		if (be != null) be.setChanged();
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		context.getLevel().sendBlockUpdated(context.getClickedPos(), state, state, Block.UPDATE_ALL);
		context.getLevel().invalidateCapabilities(context.getClickedPos());
	}

	@Override
	public void paste(UseOnContext context, CompoundTag payload) {
		// Same paste path; the feedback message is discarded.
		pasteWithFeedback(context, payload);
	}

	@Override
	public Component pasteWithFeedback(UseOnContext context, CompoundTag payload) {
		validate(context, payload);
		BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		// Entity data and a copy of every inventory stack are kept for restoring, because split
		// below changes stacks in place.
		CompoundTag before = be == null ? null : be.saveWithoutMetadata(context.getLevel().registryAccess());
		Inventory inventory = context.getPlayer().getInventory();
		List<ItemStack> inventoryBefore = new ArrayList<>();
		for (int i = 0; i < inventory.getContainerSize(); i++) inventoryBefore.add(inventory.getItem(i).copy());
		// May be null, in which case only the player's inventory pays.
		UpgradeItemSource external = UpgradeItemSources.create(context);
		int missing = 0;
		try {
			List<Slot> slots = slots(be);
			for (int s = 0; s < slots.size(); s++) {
				Slot slot = slots.get(s);
				ItemStack existing = slot.get.get();
				// Only the shortfall is paid: a payload of 3 over a slot holding 1 matching item
				// adds 2; a slot already holding 5 adds 0, and surplus is never removed.
				int added = Math.max(0, payload.getInt("upgrade" + s) - (existing.is(slot.item) ? existing.getCount() : 0));
				if (added == 0) continue;
				// A slot blocked by a different item is skipped, and its whole shortfall counts as
				// missing.
				if (!existing.isEmpty() && !existing.is(slot.item)) {
					missing += added;
					GadgetFeedback.blocked(new ItemStack(slot.item), "incompatible");
					continue;
				}
				// Pay one upgrade at a time, from the external source first, then from the player's inventory.
				ItemStack merged = existing.copy();
				while (added > 0) {
					// The first unit may be any stack of the item; later units must match the
					// components of what is already merged.
					ItemStack required = merged.isEmpty() ? new ItemStack(slot.item) : merged.copyWithCount(1);
					ItemStack simulated = external == null ? ItemStack.EMPTY : external.simulate(required);
					ItemStack taken = ItemStack.EMPTY;
					// When the external source cannot supply one, the first inventory stack of the
					// item with matching components gives one unit.
					if (simulated.isEmpty()) {
						for (int i = 0; i < inventory.getContainerSize(); i++) {
							ItemStack candidate = inventory.getItem(i);
							if (candidate.is(slot.item) && (merged.isEmpty() || ItemStack.isSameItemSameComponents(merged, candidate))) {
								taken = candidate.split(1);
								break;
							}
						}
					} else {
						taken = external.extract(simulated.copyWithCount(1));
						// Anything but exactly one matching unit aborts the paste, which triggers
						// the full restore below.
						if (taken.getCount() != 1 || !ItemStack.isSameItemSameComponents(taken, required)) {
							throw ConfigurationException.invalid();
						}
					}
					// Neither source had a unit, so payment stops and the remainder counts as
					// missing.
					if (taken.isEmpty()) break;
					if (merged.isEmpty()) merged = taken.copy(); else merged.grow(1);
					added--;
				}
				// The partially paid stack is still written back.
				slot.set.accept(merged);
				missing += added;
				if (added > 0) GadgetFeedback.missing(new ItemStack(slot.item));
			}
			apply(context, payload);
			// The external source is committed only after every slot and setting was applied
			// without throwing.
			if (external != null) external.commit();
		} catch (RuntimeException exception) {
			// Restores inventory, external source, block state and entity data, resyncs, then
			// rethrows.
			for (int i = 0; i < inventoryBefore.size(); i++) inventory.setItem(i, inventoryBefore.get(i));
			if (external != null) external.rollback();
			context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL);
			if (be != null) be.loadCustomOnly(before, context.getLevel().registryAccess());
			sync(context);
			throw exception;
		} finally {
			// Runs on both success and failure, so open menus always show the final inventory.
			inventory.setChanged();
			context.getPlayer().inventoryMenu.broadcastChanges();
			context.getPlayer().containerMenu.broadcastChanges();
		}
		Component message = Component.translatable("message.engineerstoolkit.configuration_gadget.pasted");
		if (missing > 0) message = Component.translatable("message.engineerstoolkit.configuration_gadget.mgu_missing", missing);
		// Range feedback is added only when something was missing and an external source reports
		// being out of range.
		return UpgradeItemSources.rangeFeedback(message, missing > 0 && external != null && external.isOutOfRange());
	}

	@Override
	public List<String> describe(CompoundTag payload) {
		ArrayList<String> lines = new ArrayList<>();
		// Labels follow slot order; the default single Speed label serves the solidifier's one
		// slot.
		String[] upgradeLabels = switch (payload.getString("device")) {
			case "fan" -> new String[]{"Width", "Height", "Speed"};
			case "saw" -> new String[]{"Sharpness", "Looting", "Fire", "Smite", "Arthropod", "Beheading"};
			case "entity_spawner" -> new String[]{"Width", "Height", "Speed"};
			case "absorption_hopper" -> new String[]{"Range"};
			default -> new String[]{"Speed"};
		};
		// Keys are sorted, so lines run area, enabled, output, side0 to side5, upgradeN, x, y, z.
		for (String key : new TreeSet<>(payload.getAllKeys())) {
			if (key.equals("device")) continue;
			String label = switch (key) {
				case "enabled" -> "Enabled";
				case "area" -> "Show area";
				case "mode" -> "Mode";
				case "x" -> "X offset";
				case "y" -> "Y offset";
				case "z" -> "Z offset";
				case "output" -> "Output";
				default -> key;
			};
			String value = payload.get(key).getAsString();
			// Text after "upgrade" (7 characters) or "side" (4) is the numeric index.
			if (key.startsWith("upgrade")) label = upgradeLabels[Integer.parseInt(key.substring(7))] + " upgrades";
			if (key.startsWith("side")) {
				label = Direction.values()[Integer.parseInt(key.substring(4))].getName();
				value = new String[]{"None", "Items", "Fluid"}[payload.getInt(key)];
			}
			if (key.equals("output")) value = TileEntityXPSolidifier.OutputDirection.values()[payload.getInt(key)].getSerializedName();
			// Checked last so every byte value shows as On or Off, overriding any earlier value.
			if (payload.contains(key, Tag.TAG_BYTE)) value = payload.getBoolean(key) ? "On" : "Off";
			lines.add(label + ": " + value);
		}
		// At most 16 lines are kept; a hopper payload yields 11.
		return lines.stream().limit(16).toList();
	}
}
