/*
 * Supports Mekanism multiblocks only when the installed Mekanism and add-on versions exactly match
 * the expected strings. `add` builds a definition for each enabled layout kind from
 * `MekanismLayouts`. Around placement, `isolated` rejects spots next to other Mekanism structures
 * or unloaded chunks. `initialize` and `undoInitialize` set or clear rotor blade counts and solar
 * dummy links. `form` then asks Mekanism to validate the structure from its first master-capable
 * block.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Map;

import mekanism.common.lib.multiblock.IMultiblock;
import mekanism.common.lib.multiblock.IMultiblockBase;
import mekanism.common.tile.TileEntityBoundingBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

final class MekanismBuilderProvider {
	static boolean enabled(MekanismLayouts.Kind kind) {
		// Every kind needs the base mod version; add-on kinds also need their own version, and any
		// other mod value passes.
		if (!version("mekanism", "10.7.19")) return false;
		return switch (kind.mod()) {
			case "mekanismgenerators" -> version(kind.mod(), "10.7.19");
			case "mekanism_extras" -> version(kind.mod(), "1.4.1");
			default -> true;
		};
	}

	private static boolean version(String mod, String expected) {
		var container = ModList.get().getModContainerById(mod);
		// An absent mod counts as a mismatch.
		return container.map(c -> c.getModInfo().getVersion().toString().equals(expected)).orElse(false);
	}

	static void add(Map<ResourceLocation, MultiblockDefinition> result) {
		for (var kind : MekanismLayouts.KINDS) {
			if (!enabled(kind)) continue;
			try {
				// Each kind is built from its own default parameters. A failing kind is logged and
				// left out without affecting the others.
				result.put(kind.id(), MekanismLayouts.create(kind, kind.defaults()));
			} catch (RuntimeException ex) {
				LogUtils.getLogger().warn("Mekanism Builder layout unavailable: {}", kind.id(), ex);
			}
		}
	}

	static boolean isolated(ServerLevel level, MultiblockDefinition d, BlockPos origin, int rotation) {
		var own = new HashSet<BlockPos>();
		// The whole rotated footprint, air parts included, so neighbours inside the build are not
		// treated as outside contact.
		d.rotate(rotation).forEach(p -> own.add(origin.offset(p.offset())));
		for (var part : d.rotate(rotation)) {
			if (part.state().isAir()) continue;
			for (var side : Direction.values()) {
				var next = origin.offset(part.offset()).relative(side);
				if (own.contains(next)) continue;
				// A neighbour in an unloaded chunk cannot be inspected, so the spot is refused.
				if (!level.hasChunkAt(next)) return false;
				// Any adjacent Mekanism multiblock block outside the footprint makes the spot
				// unusable.
				if (level.getBlockEntity(next) instanceof IMultiblockBase) return false;
			}
		}
		return true;
	}

	static void initialize(ServerLevel level, MultiblockDefinition d, BlockPos origin, int rotation) {
		setBlades(level, d, origin, rotation, 2);
		setSolarLinks(level, d, origin, rotation, true);
	}

	static void undoInitialize(ServerLevel level, MultiblockDefinition d, BlockPos origin, int rotation) {
		// Runs in the reverse order of `initialize`, clearing links before blades.
		setSolarLinks(level, d, origin, rotation, false);
		setBlades(level, d, origin, rotation, 0);
	}

	private static void setSolarLinks(ServerLevel level, MultiblockDefinition d, BlockPos origin, int rotation, boolean link) {
		if (!d.id().equals(ResourceLocation.parse("mekanism:thermal_evaporation"))) return;
		var parts = d.rotate(rotation);
		for (var part : parts) {
			if (!MekanismLayouts.solarDummy(d.id(), d.formation(), part.state())) continue;
			var tile = level.getBlockEntity(origin.offset(part.offset()));
			// When linking, a missing bounding tile is an error. When unlinking, it is skipped
			// because there is nothing to detach.
			if (!(tile instanceof TileEntityBoundingBlock bounding)) {
				if (link) throw new IllegalStateException("Missing solar bounding block");
				continue;
			}
			BlockPos master = null;
			if (link) for (var candidate : parts) {
				if (BuiltInRegistries.BLOCK.getKey(candidate.state().getBlock())
						.equals(ResourceLocation.parse("mekanismgenerators:advanced_solar_generator"))) {
					var delta = part.offset().subtract(candidate.offset());
					// The master is an advanced solar generator either directly one block below,
					// or two blocks below within the 3×3 column. For example, a dummy at (1,2,0)
					// over a generator at (0,0,0) has a delta of (1,2,0), which matches the second
					// case.
					if (delta.getY() == 1 && delta.getX() == 0 && delta.getZ() == 0 ||
							delta.getY() == 2 && Math.abs(delta.getX()) <= 1 && Math.abs(delta.getZ()) <= 1) {
						master = origin.offset(candidate.offset());
						break;
					}
				}
			}
			if (link && master == null) throw new IllegalStateException("Missing solar master");
			// When unlinking, `master` stays null, which is passed to detach the dummy.
			bounding.setMainLocation(master, false);
		}
	}

	private static void setBlades(ServerLevel level, MultiblockDefinition d, BlockPos origin, int rotation, int blades) {
		if (!d.id().equals(ResourceLocation.parse("mekanismgenerators:industrial_turbine"))) return;
		for (var part : d.rotate(rotation)) {
			if (!BuiltInRegistries.BLOCK.getKey(part.state().getBlock()).equals(ResourceLocation.parse("mekanismgenerators:turbine_rotor"))) continue;
			var tile = level.getBlockEntity(origin.offset(part.offset()));
			try {
				// Clearing blades on a rotor whose tile is gone is a no-op.
				if (tile == null && blades == 0) continue;
				// The rotor's blade count is set through its public field by reflection
				var field = tile.getClass().getField("blades");
				field.setInt(tile, blades);
				tile.setChanged();
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("Turbine rotor initialization failed", ex);
			}
		}
	}

	static boolean form(ServerPlayer player, MultiblockDefinition d, BlockPos origin, int rotation) {
		if (!MekanismLayouts.reviewed(d) || !enabled(MekanismLayouts.kind(d.id())))
			return false;
		for (var part : d.rotate(rotation)) {
			var tile = player.level().getBlockEntity(origin.offset(part.offset()));
			if (!(tile instanceof IMultiblock<?> multiblock) || !multiblock.canBeMaster())
				continue;
			// An already formed structure counts as success without re-running validation.
			if (multiblock.getMultiblock().isFormed())
				return true;
			multiblock.getStructure().doImmediateUpdate((BlockEntity & IMultiblockBase) tile, true);
			if (multiblock.getMultiblock().isFormed())
				return true;
			// If the immediate update did not form it, a full update runs. Its result decides the
			// outcome, and the reason text is logged on failure.
			var result = multiblock.getStructure().runUpdate((BlockEntity & IMultiblockBase) tile);
			if (!result.isFormed())
				LogUtils.getLogger().warn("Builder native formation {} nodes={} reason={}",
						d.id(), multiblock.getStructure().size(), result.getResultText());
			return result.isFormed();
		}
		// Reached only when no part holds a master-capable multiblock tile.
		return false;
	}
}
