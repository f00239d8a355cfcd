/*
 * Registers Immersive Engineering multiblocks as builder definitions and later forms them in the
 * world. `add` runs only against one exact mod version. It walks the registered multiblocks in a
 * fixed, name-sorted order and keeps the template-based ones that `discoverable` accepts. For
 * each, it turns the layout into parts centred on the footprint and picks an icon and name, either
 * from the `PRESENTATION` table or from the structure itself. `form` reverses the id mapping from
 * a stored definition, rotates the trigger offset and asks Immersive Engineering to create the
 * structure there.
 */
package com.torvanor.engineerstoolkit.multiblock;

import blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler;
import blusunrize.immersiveengineering.api.multiblocks.TemplateMultiblock;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.neoforged.fml.ModList;

final class ImmersiveBuilderProvider {
	/**
	 * `name` is the bare path. `id` gives the builder id and `nativeId` gives the id Immersive
	 * Engineering registers under `multiblocks/`.
	 */
	private record Structure(String name, String icon) {
		ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath("immersiveengineering", name); }
		ResourceLocation nativeId() { return ResourceLocation.fromNamespaceAndPath("immersiveengineering", "multiblocks/" + name); }
		}

	/**
	 * Fixed icon and translation-key choices, matched by native id. Structures not listed here
	 * fall back to values derived in `add`.
	 */
	private static final List<Structure> PRESENTATION = List.of(
			new Structure("coke_oven", "cokebrick"), new Structure("blast_furnace", "blastbrick"),
			new Structure("alloy_smelter", "alloybrick"), new Structure("bucket_wheel", "storage_steel"),
			new Structure("sheetmetal_tank", "sheetmetal_iron"), new Structure("silo", "sheetmetal_iron"),
			new Structure("arcfurnace", "blastbrick_reinforced"), new Structure("improved_blast_furnace", "blastbrick_reinforced"),
			new Structure("crusher", "heavy_engineering"), new Structure("metal_press", "conveyor_basic"),
			new Structure("assembler", "light_engineering"), new Structure("diesel_generator", "generator"),
			new Structure("fermenter", "sheetmetal_iron"), new Structure("mixer", "fluid_pipe"),
			new Structure("refinery", "heavy_engineering"), new Structure("squeezer", "wooden_barrel"),
			new Structure("auto_workbench", "light_engineering"), new Structure("bottling_machine", "fluid_pump"),
			new Structure("excavator", "heavy_engineering"), new Structure("lightning_rod", "capacitor_hv"),
			new Structure("radio_tower", "alu_fence"), new Structure("chunk_loader", "resonanz_engineering"),
			new Structure("shelf", "steel_catwalk"), new Structure("sawmill", "conveyor_basic"));

	static void add(ServerLevel level, Map<ResourceLocation, MultiblockDefinition> result) {
		// Only the exact supported Immersive Engineering version is used
		String version = ModList.get().getModContainerById("immersiveengineering").orElseThrow().getModInfo().getVersion().toString();
		if (!version.equals("12.4.2-194")) return;
		// Sorting by unique name makes discovery order, and so which structures survive the size
		// cap, the same on every run.
		for (var structure : MultiblockHandler.getMultiblocks().stream()
				.sorted(Comparator.comparing(s -> s.getUniqueName().toString())).toList()) {
			if (!discoverable(structure)) continue;
			var nativeId = structure.getUniqueName();
			var id = definitionId(nativeId);
			// Checked per accepted structure, so once the catalog holds the maximum, later
			// structures are dropped rather than replacing earlier ones.
			if (result.size() >= MultiblockCatalog.MAX_STRUCTURES) break;
			try {
				if (result.containsKey(id)) throw new IllegalArgumentException("Duplicate discovered machine ID");
				var size = structure.getSize(level);
				// Integer halves of the footprint. For a size of 5×4×3 the centre is (2,0,1), and
				// every part offset and the trigger are shifted by it.
				var center = new BlockPos(size.getX() / 2, 0, size.getZ() / 2);
				var parts = new ArrayList<MultiblockDefinition.Part>(structure.getStructure(level).stream()
						.map(i -> new MultiblockDefinition.Part(i.pos().subtract(center), i.state())).toList());
				// `filterBlocks` with `Blocks.AIR` yields the template's air cells, which are
				// appended so the definition also lists those positions.
				if (structure instanceof TemplateMultiblock template) {
					for (var info : template.getTemplate(level).template()
							.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), Blocks.AIR))
						parts.add(new MultiblockDefinition.Part(info.pos().subtract(center), info.state()));
				}
				var presentation = PRESENTATION.stream().filter(e -> e.nativeId().equals(nativeId)).findFirst();
				var icon = presentation.map(e -> ResourceLocation.fromNamespaceAndPath("immersiveengineering", e.icon())).orElseGet(() -> {
					var item = ((TemplateMultiblock) structure).getTemplate(level).triggerState().getBlock().asItem();
					// When the trigger block has no item, the first non-air part that has one is
					// used. If none exists, `orElseThrow` lands in the catch and the structure is
					// skipped.
					if (item == Items.AIR) item = parts.stream().filter(p -> !p.state().isAir() && p.state().getBlock().asItem() != Items.AIR)
							.findFirst().orElseThrow().state().getBlock().asItem();
					return BuiltInRegistries.ITEM.getKey(item);
				});
				var name = presentation.map(e -> "multiblock.engineerstoolkit." + e.name()).orElseGet(() -> {
					var display = structure.getDisplayName();
					var contents = display.getContents();
					// A translatable name keeps its key so it is localised later; any other
					// component is flattened to its literal text.
					return contents instanceof TranslatableContents translated ? translated.getKey() : display.getString();
				});
				result.put(id, new MultiblockDefinition(id, nativeId.getNamespace(), name, icon, parts,
						structure.getTriggerOffset().subtract(center), nativeId.toString()));
			} catch (RuntimeException ex) {
				// A failure in one structure only skips that structure; the loop carries on with
				// the rest.
				LogUtils.getLogger().warn("IE Builder template unavailable: {}", nativeId, ex);
			}
		}
	}

	/**
	 * Strips the `multiblocks/` prefix, whose length is 12. For example,
	 * `immersiveengineering:multiblocks/coke_oven` becomes `immersiveengineering:coke_oven`, and
	 * paths without the prefix pass through unchanged.
	 */
	static ResourceLocation definitionId(ResourceLocation nativeId) {
		var path = nativeId.getPath();
		return ResourceLocation.fromNamespaceAndPath(nativeId.getNamespace(),
				path.startsWith("multiblocks/") ? path.substring(12) : path);
	}

	/**
	 * Accepts only template multiblocks from a loaded mod, and excludes the feedthrough under both
	 * its bare and prefixed ids. A null structure fails the `instanceof` test first and yields
	 * false.
	 */
	static boolean discoverable(MultiblockHandler.IMultiblock structure) {
		return structure instanceof TemplateMultiblock &&
				!structure.getUniqueName().equals(ResourceLocation.parse("immersiveengineering:feedthrough")) &&
				!structure.getUniqueName().equals(ResourceLocation.parse("immersiveengineering:multiblocks/feedthrough")) &&
				ModList.get().isLoaded(structure.getUniqueName().getNamespace());
	}

	static boolean form(ServerPlayer player, ItemStack tool, MultiblockDefinition definition, BlockPos origin, int turns) {
		var nativeId = ResourceLocation.tryParse(definition.formation());
		// The stored native id must map back to this definition's id, so a definition cannot form
		// a different structure.
		if (nativeId == null || !definitionId(nativeId).equals(definition.id())) return false;
		var structure = MultiblockHandler.getByUniqueName(nativeId);
		if (!discoverable(structure)) return false;
		// `floorMod` folds any turn count into 0–3. For example, -1 becomes 3, which is the fourth
		// `Rotation` constant, a counter-clockwise quarter turn.
		var rotation = Rotation.values()[Math.floorMod(turns, 4)];
		var trigger = origin.offset(definition.trigger().rotate(rotation));
		// A cancelled formation event stops the build before any blocks change.
		if (MultiblockHandler.postMultiblockFormationEvent(player, structure, trigger, tool).isCanceled()) return false;
		return structure.createStructure(player.level(), trigger, rotation.rotate(Direction.SOUTH), player);
	}
}
