/*
 * Lets the player browse the multiblock catalog in two levels, first a list of mods and then the
 * structures of one mod, with a search box that filters whichever level is shown. Inside a mod it
 * also shows a rotated 3D preview and a scrollable list of required versus available materials for
 * the highlighted structure. init computes the layout and creates the fixed widgets, and
 * rebuildRows recreates one button for each visible entry. render then draws icons, both
 * scrollbars, the preview and the materials each frame from the shared fields mod, query,
 * firstRow, highlighted and materialRow. Clicking a mod row switches level and reruns init;
 * clicking a structure highlights it, and a second click on it within 250 ms chooses it.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.ToolkitGuiTheme;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Browser for multiblock structures, grouped by mod, with a preview and material list. */
public final class BuilderScreen extends Screen {
	/** Mod to show, or {@code null} for the mod list. */
	private String mod;
	/**
	 * Search text, kept across init so that resizing keeps the filter; cleared whenever the screen
	 * switches between the two levels.
	 */
	private String query = "";
	/**
	 * Index into entries of the top visible row; rebuildRows and scrollTo clamp it to
	 * 0..maxScroll().
	 */
	private int firstRow;
	private int left, top;
	private int panelWidth, panelHeight, visibleRows;
	private int scrollX;
	private boolean draggingScroll;
	private double scrollGrab;
	/**
	 * Key and time of the last structure row click, used to detect a double click.
	 */
	private String lastClicked;
	private long lastClickTime;
	private boolean showPreview;
	private final List<Button> rows = new ArrayList<>();
	/**
	 * Mod ids in the mod list, or structure id strings inside a mod; render reads entries[firstRow
	 * + i] for row i, so it must match the current rows.
	 */
	private List<String> entries = List.of();
	private MultiblockDefinition highlighted = BuilderClient.selected;
	private Button choose;
	private Button autoFormButton;
	/**
	 * Index of the first material shown in the material list.
	 */
	private int materialRow, detailsWidth, detailsX, graphicWidth, materialX, materialWidth;
	private boolean draggingMaterials;
	private double materialGrab;

	public BuilderScreen() {
		super(Component.translatable("item.engineerstoolkit.multiblock_builder"));
	}

	@Override
	protected void init() {
		clearWidgets();
		rows.clear();
		// The panel is at most 600x400 with an 8 px margin; for example, a 500 px wide window
		// gives panelWidth 484 and left 8.
		panelWidth = Math.min(600, width - 16);
		panelHeight = Math.min(400, height - 16);
		left = (width - panelWidth) / 2;
		top = (height - panelHeight) / 2;
		detailsX = left + panelWidth / 3 + 26;
		detailsWidth = left + panelWidth - 12 - detailsX;
		// The preview column takes a third of the details area, clamped to 60..130 px, and the
		// material list fills the rest.
		graphicWidth = Math.min(130, Math.max(60, detailsWidth / 3));
		materialX = detailsX + graphicWidth + 12;
		materialWidth = left + panelWidth - 12 - materialX;
		draggingMaterials = false;
		draggingScroll = false;
		showPreview = true;
		// Each list row is 30 px tall below a 143 px allowance; for example, panelHeight 400 gives
		// (400 - 143) / 30 = 8 rows, and never fewer than 1.
		visibleRows = Math.max(1, (panelHeight - 143) / 30);
		EditBox search = new EditBox(font, left + 12, top + 46, panelWidth - 24, 20,
				Component.translatable("builder.engineerstoolkit.search"));
		search.setHint(Component.translatable("builder.engineerstoolkit.search"));
		search.setMaxLength(80);
		search.setValue(query);
		// Typing returns to the top of the list, because the old offset may lie past the end of
		// the filtered entries.
		search.setResponder(text -> {
			query = text;
			firstRow = 0;
			rebuildRows();
		});
		addRenderableWidget(search);
		// In the mod list this button closes the screen; inside a mod it goes back to the mod
		// list, and init recreates it with the Done label.
		addRenderableWidget(Button.builder(Component.translatable(mod == null ? "gui.done" : "gui.back"), button -> {
			if (mod == null) onClose();
			else {
				mod = null;
				query = "";
				firstRow = 0;
				init();
			}
		}).bounds(left + 12, top + panelHeight - 30, 65, 20).build());
		// Toggles the shared BuilderClient.autoForm flag and relabels the button; its width is
		// clamped to 50..160 px.
		autoFormButton = addRenderableWidget(Button.builder(autoFormLabel(), button -> {
			BuilderClient.autoForm = !BuilderClient.autoForm;
			button.setMessage(autoFormLabel());
		}).bounds(left + 86, top + panelHeight - 30, Math.max(50, Math.min(160, panelWidth - 238)), 20).build());
		choose = addRenderableWidget(Button.builder(Component.translatable("builder.engineerstoolkit.show_ghost"), button -> {
			if (highlighted != null) chooseHighlighted();
		}).bounds(left + panelWidth - 140, top + panelHeight - 30, 128, 20).build());
		// Must run after choose and autoFormButton are assigned, since rebuildRows writes to both.
		rebuildRows();
		setInitialFocus(search);
	}

	/**
	 * Replaces any catalog entry with the same id by the given definition, appends it, stores an
	 * unmodifiable copy, then highlights it with its material list scrolled to the top.
	 */
	void configured(MultiblockDefinition definition) {
		var next = new ArrayList<>(BuilderClient.catalog);
		next.removeIf(d -> d.id().equals(definition.id()));
		next.add(definition);
		BuilderClient.catalog = List.copyOf(next);
		highlighted = definition;
		materialRow = 0;
	}

	/** Explains which provider's auto-form applies to the highlighted configurable structure. */
	private void refreshAutoFormHint() {
		// Shows a tooltip only for configurable structures; it checks the AE2 provider first, then
		// the Pneumatic one, and falls back to the Mekanism key.
		autoFormButton.setTooltip(highlighted == null || highlighted.configuration() == null ? null
				: Tooltip.create(Component.translatable(
						Ae2BuilderProvider.reviewed(highlighted) ? "builder.engineerstoolkit.ae2_auto"
								: PneumaticBuilderProvider.reviewed(highlighted) ? "builder.engineerstoolkit.pneumatic_auto"
										: "builder.engineerstoolkit.mekanism_auto")));
	}
	/**
	 * Configurable structures that have a layout kind open BuilderConfigScreen with this screen as
	 * parent; all others start at once in BuilderClient.
	 */
	private void chooseHighlighted() {
		if (highlighted.configuration() != null && BuilderLayouts.kind(highlighted.id()) != null)
			minecraft.setScreen(new BuilderConfigScreen(this, highlighted));
		else BuilderClient.start(highlighted);
	}

	private Component autoFormLabel() {
		return Component.translatable("builder.engineerstoolkit.auto_form", Component.translatable(
				BuilderClient.autoForm ? "options.on" : "options.off"));
	}

	/**
	 * Uses the mod's display name from the mod list, or the raw id when no such mod is loaded.
	 */
	private static String modName(String id) {
		return ModList.get().getModContainerById(id).map(container -> container.getModInfo().getDisplayName()).orElse(id);
	}

	/**
	 * Old row buttons are removed first so that widgets never pile up across rebuilds.
	 */
	private void rebuildRows() {
		rows.forEach(this::removeWidget);
		rows.clear();
		String filter = query.toLowerCase(Locale.ROOT);
		if (mod == null) {
			// Mod ids match when their lowercased display name or raw id contains the filter; they
			// are sorted by display name.
			entries = BuilderClient.catalog.stream().map(MultiblockDefinition::modId).distinct()
					.filter(id -> modName(id).toLowerCase(Locale.ROOT).contains(filter) || id.contains(filter))
					.sorted(Comparator.comparing(BuilderScreen::modName)).toList();
		} else entries = BuilderClient.catalog.stream().filter(d -> d.modId().equals(mod))
				.filter(d -> Component.translatable(d.name()).getString().toLowerCase(Locale.ROOT).contains(filter)
						|| d.id().toString().contains(filter))
				.map(d -> d.id().toString()).sorted().toList();
		// The filter can shrink the list, so the scroll offset is clamped again here.
		firstRow = Math.clamp(firstRow, 0, maxScroll());
		// Inside a mod the rows are narrowed to leave room for the details area, and the list
		// scrollbar sits just to their right.
		var rowWidth = mod != null && showPreview ? detailsX - left - 26 : panelWidth - 36;
		scrollX = left + 16 + rowWidth;
		for (int i = 0; i < visibleRows; i++) {
			int index = firstRow + i;
			if (index >= entries.size()) break;
			var key = entries.get(index);
			var label = mod == null ? Component.literal(modName(key)) : Component.translatable(find(key).name());
			// Leading spaces leave room for the icon that render draws over the button; the label
			// is cut to fit, with at least 10 px.
			rows.add(addRenderableWidget(Button.builder(Component.literal("      " +
					font.plainSubstrByWidth(label.getString(), Math.max(10, rowWidth - 32))), button -> {
				if (mod == null) {
					// Entering a mod clears the search and reruns init so the Back label and
					// narrower rows apply.
					mod = key;
					query = "";
					firstRow = 0;
					init();
				} else {
					highlighted = find(key);
					materialRow = 0;
					choose.active = true;
					choose.setMessage(Component.translatable(highlighted.configuration() == null
							? "builder.engineerstoolkit.show_ghost" : "builder.engineerstoolkit.configure"));
					long now = Util.getMillis();
					// A second click on the same key within 250 ms counts as a double click and
					// chooses the structure.
					if (key.equals(lastClicked) && now - lastClickTime < 250) chooseHighlighted();
					lastClicked = key;
					lastClickTime = now;
					refreshAutoFormHint();
				}
			}).bounds(left + 12, top + 77 + i * 30, rowWidth, 26).build()));
			rows.getLast().setTooltip(Tooltip.create(label));
		}
		if (highlighted != null) choose.setMessage(Component.translatable(
				highlighted.configuration() == null ? "builder.engineerstoolkit.show_ghost" : "builder.engineerstoolkit.configure"));
		// Choose is hidden in the mod list and active only when the highlighted structure belongs
		// to the open mod.
		choose.visible = mod != null;
		choose.active = highlighted != null && highlighted.modId().equals(mod);
		// When the highlight is missing or belongs to another mod, the first filtered entry
		// becomes highlighted, so the button state is worked out again below.
		if (mod != null && (highlighted == null || !highlighted.modId().equals(mod)) && !entries.isEmpty()) highlighted = find(entries.getFirst());
		if (mod != null) choose.active = highlighted != null && highlighted.modId().equals(mod);
		if (highlighted != null) choose.setMessage(Component.translatable(highlighted.configuration() == null
				? "builder.engineerstoolkit.show_ghost" : "builder.engineerstoolkit.configure"));
		refreshAutoFormHint();
	}

	/**
	 * Throws NoSuchElementException when no catalog entry has that id.
	 */
	private MultiblockDefinition find(String id) {
		return BuilderClient.catalog.stream().filter(d -> d.id().toString().equals(id)).findFirst().orElseThrow();
	}

	/** Draws the panel border, background and title bar with the builder icon. */
	static void frame(GuiGraphics graphics, Font font, Component title, int left, int top, int width, int height) {
		// The copper rectangle is one pixel larger on each side, so the ink fill over it leaves a
		// one-pixel border; the title bar is the top 33 px.
		graphics.fill(left - 1, top - 1, left + width + 1, top + height + 1, ToolkitGuiTheme.COPPER);
		graphics.fill(left, top, left + width, top + height, ToolkitGuiTheme.INK);
		graphics.fill(left, top, left + width, top + 33, ToolkitGuiTheme.PANEL);
		graphics.renderItem(EngineersToolkit.MULTIBLOCK_BUILDER.get().getDefaultInstance(), left + 10, top + 8);
		graphics.drawString(font, title, left + 34, top + 12, ToolkitGuiTheme.TEXT, false);
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
		super.renderBackground(graphics, mouseX, mouseY, delta);
		// Inside a mod the title shows that mod's display name instead of the screen title.
		frame(graphics, font, mod == null ? title : Component.literal(modName(mod)), left, top, panelWidth, panelHeight);
		graphics.drawString(font, Component.translatable("builder.engineerstoolkit.search_label"),
				left + 12, top + 36, ToolkitGuiTheme.MUTED, false);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
		// Icons are drawn after super.render so that they appear over the row buttons.
		super.render(graphics, mouseX, mouseY, delta);
		for (int i = 0; i < rows.size(); i++) {
			var key = entries.get(firstRow + i);
			var row = rows.get(i);
			var definition = mod == null ? BuilderClient.catalog.stream().filter(d -> d.modId().equals(key)).findFirst().orElseThrow() : find(key);
			// Mod rows try the mod's logo first and fall back to the icon of that mod's first
			// catalog structure; structure rows always use their own icon.
			if (mod != null || !drawLogo(graphics, key, row.getX() + 4, row.getY() + 3))
				graphics.renderItem(definition.iconStack(), row.getX() + 5, row.getY() + 5);
		}
		int listTop = top + 77;
		int listHeight = visibleRows * 30;
		graphics.fill(scrollX, listTop, scrollX + 8, listTop + listHeight, ToolkitGuiTheme.PANEL);
		int thumbY = thumbY();
		// The thumb is copper only when the list can scroll, and muted otherwise.
		graphics.fill(scrollX + 1, thumbY, scrollX + 7, thumbY + thumbHeight(),
				maxScroll() > 0 ? ToolkitGuiTheme.COPPER : ToolkitGuiTheme.MUTED);
		if (entries.isEmpty()) graphics.drawString(font, Component.translatable("builder.engineerstoolkit.no_structures"),
				left + 16, top + 85, ToolkitGuiTheme.MUTED, false);
		// The preview fills the left column at the same height as the material list and is
		// scissored, so large models cannot spill over the panel.
		if (showPreview && mod != null && highlighted != null && highlighted.modId().equals(mod)) {
			int previewHeight = materialVisible() * 18;
			graphics.fill(detailsX, materialTop(), detailsX + graphicWidth, materialTop() + previewHeight, ToolkitGuiTheme.PANEL);
			graphics.enableScissor(detailsX, materialTop(), detailsX + graphicWidth, materialTop() + previewHeight);
			renderStructure(graphics, highlighted, detailsX + graphicWidth / 2, materialTop() + previewHeight / 2,
					graphicWidth - 8, previewHeight - 8);
			graphics.disableScissor();
			int y = top + 77;
			graphics.drawString(font, font.split(Component.translatable(highlighted.name()), detailsWidth).getFirst(), detailsX, y, ToolkitGuiTheme.COPPER, false);
			// The block count is the sum of all material counts.
			graphics.drawString(font, Component.translatable("builder.engineerstoolkit.block_count",
					highlighted.materials().values().stream().mapToInt(Integer::intValue).sum()), detailsX, y + 18, ToolkitGuiTheme.MUTED, false);
			int materialTop = materialTop();
			int visible = materialVisible();
			var materials = new ArrayList<>(highlighted.materials().entrySet());
			// Clamped here as well because the material map may change between frames.
			materialRow = Math.clamp(materialRow, 0, Math.max(0, materials.size() - visible));
			for (int i = 0; i < visible && materialRow + i < materials.size(); i++) {
				var entry = materials.get(materialRow + i);
				int row = materialTop + i * 18;
				int x = materialX;
				int have = BuilderClient.available(highlighted, entry.getKey());
				// Integer.MAX_VALUE is shown as an infinity sign; the row is green when the
				// available count reaches the required count, and red otherwise.
				String amount = (have == Integer.MAX_VALUE ? "∞" : have) + "/" + entry.getValue();
				graphics.renderItem(new ItemStack(entry.getKey()), x, row);
				String name = new ItemStack(entry.getKey()).getHoverName().getString();
				int color = have >= entry.getValue() ? 0xff83e6aa : 0xffff7777;
				graphics.drawString(font, font.plainSubstrByWidth(name, Math.max(15, materialWidth - 35 - font.width(amount))),
						x + 19, row + 4, color, false);
				graphics.drawString(font, amount, x + materialWidth - 14 - font.width(amount), row + 4, color, false);
				// The tooltip covers the row up to just left of the material scrollbar.
				if (mouseX >= x && mouseX < materialScrollX() - 2 && mouseY >= row && mouseY < row + 18)
					graphics.renderTooltip(font, Component.literal(name + "  " + amount), mouseX, mouseY);
			}
			int railX = materialScrollX();
			int railHeight = visible * 18;
			graphics.fill(railX, materialTop, railX + 8, materialTop + railHeight, ToolkitGuiTheme.PANEL);
			int thumb = materialThumbY();
			graphics.fill(railX + 1, thumb, railX + 7, thumb + materialThumbHeight(),
					materialMaxScroll() > 0 ? ToolkitGuiTheme.COPPER : ToolkitGuiTheme.MUTED);
		}
	}

	@Override
	public void tick() {
		super.tick();
		// While inside a mod, materials for the highlighted structure are requested on every tick;
		// highlighted may be null here.
		if (mod != null) BuilderClient.requestMaterials(highlighted);
	}

	private record Logo(ResourceLocation texture, int width, int height) {}
	/**
	 * Logo per mod id, shared by every screen instance; a failed load stores an empty Optional so
	 * it is not retried each frame.
	 */
	private static final Map<String, Optional<Logo>> LOGOS = new HashMap<>();

	/** Draws a true-aspect addon logo, never stretching or cropping it into the square. */
	public static boolean drawLogo(GuiGraphics graphics, String mod, int x, int y) {
		// Any failure (mod not loaded, no logo file, unreadable image) becomes an empty entry, and
		// the caller then draws an item icon.
		var logo = LOGOS.computeIfAbsent(mod, id -> {
			try {
				var info = ModList.get().getModContainerById(id).orElseThrow().getModInfo();
				var file = info.getLogoFile().orElseThrow();
				try (var input = Files.newInputStream(info.getOwningFile().getFile().findResource(file))) {
					var image = NativeImage.read(input);
					int imageWidth = image.getWidth();
					int imageHeight = image.getHeight();
					var texture = Minecraft.getInstance().getTextureManager()
							.register("toolkit_builder_logo_" + id, new DynamicTexture(image));
					return Optional.of(new Logo(texture, imageWidth, imageHeight));
				}
			} catch (Exception ignored) { return Optional.<Logo>empty(); }
		});
		if (logo.isEmpty()) return false;
		var loaded = logo.get();
		// The longer side is fitted to 20 px and the shorter side scaled in proportion; for
		// example, a 64x32 logo draws at 20x10, offset 5 px down to centre it.
		int w = loaded.width >= loaded.height ? 20 : Math.max(1, 20 * loaded.width / loaded.height);
		int h = loaded.height >= loaded.width ? 20 : Math.max(1, 20 * loaded.height / loaded.width);
		graphics.blit(loaded.texture, x + (20 - w) / 2, y + (20 - h) / 2, w, h, 0.0F, 0.0F, loaded.width, loaded.height, loaded.width, loaded.height);
		return true;
	}

	/**
	 * Default preview: no cutaway, 35 degrees yaw and 25 degrees pitch.
	 */
	private void renderStructure(GuiGraphics graphics, MultiblockDefinition definition, int x, int y, int w, int h) {
		renderStructure(graphics, definition, x, y, w, h, false);
	}

	static void renderStructure(GuiGraphics graphics, MultiblockDefinition definition, int x, int y, int fitWidth, int fitHeight, boolean cutaway) {
		renderStructure(graphics, definition, x, y, fitWidth, fitHeight, cutaway, 35, 25);
	}

	static void renderStructure(GuiGraphics graphics, MultiblockDefinition definition, int x, int y, int fitWidth, int fitHeight,
			boolean cutaway, float yawDegrees, float pitchDegrees) {
		var pose = graphics.pose();
		pose.pushPose();
		// Centre the preview on the given point and lift it in depth above the panel.
		pose.translate(x, y, 180);
		// Bounding box of the non-air parts in block units, with the max bounds exclusive, hence
		// the +1.
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		for (var part : definition.parts()) {
			if (part.state().isAir()) continue;
			var p = part.offset();
			minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX() + 1);
			minY = Math.min(minY, p.getY()); maxY = Math.max(maxY, p.getY() + 1);
			minZ = Math.min(minZ, p.getZ()); maxZ = Math.max(maxZ, p.getZ() + 1);
		}
		// A structure made only of air pops the pose and draws nothing.
		if (minX == Integer.MAX_VALUE) { pose.popPose(); return; }
		double yRad = Math.toRadians(yawDegrees);
		double pRad = Math.toRadians(pitchDegrees);
		// Projected size of the rotated box. For 3x3x3 at 35/25 degrees, width = 3·0.819 + 3·0.574
		// ≈ 4.18 and height = 3·0.906 + (3·0.574 + 3·0.819)·0.423 ≈ 4.49, so a 92x226 fit gives
		// min(22.0, 50.3) and is capped at 19.
		double width = (maxX - minX) * Math.abs(Math.cos(yRad)) + (maxZ - minZ) * Math.abs(Math.sin(yRad));
		double projectedHeight = (maxY - minY) * Math.abs(Math.cos(pRad))
				+ ((maxX - minX) * Math.abs(Math.sin(yRad)) + (maxZ - minZ) * Math.abs(Math.cos(yRad))) * Math.abs(Math.sin(pRad));
		float scale = (float) Math.min(19, Math.min(fitWidth / width, fitHeight / projectedHeight));
		// Y is negated because screen Y grows downward while block Y grows upward.
		pose.scale(scale, -scale, scale);
		pose.mulPose(Axis.XP.rotationDegrees(pitchDegrees));
		pose.mulPose(Axis.YP.rotationDegrees(-yawDegrees));
		// Centres the box on the origin so that the rotations turn it about its middle.
		pose.translate(-(minX + maxX) / 2.0, -(minY + maxY) / 2.0, -(minZ + maxZ) / 2.0);
		Lighting.setupFor3DItems();
		RenderSystem.enableDepthTest();
		for (var part : definition.parts()) {
			if (part.state().isAir()) continue;
			// Cutaway hides the top layer and the max-Z layer so the interior is visible.
			if (cutaway && (part.offset().getZ() + 1 == maxZ || part.offset().getY() + 1 == maxY)) continue;
			pose.pushPose();
			pose.translate(part.offset().getX(), part.offset().getY(), part.offset().getZ());
			Minecraft.getInstance().getBlockRenderer().renderSingleBlock(part.state(), pose, graphics.bufferSource(),
					LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
			pose.popPose();
		}
		// Buffered block geometry is flushed before the pose and lighting are restored.
		graphics.flush();
		pose.popPose();
		Lighting.setupForFlatItems();
	}

	/**
	 * Same condition render uses to decide whether it draws the preview and material list.
	 */
	private boolean hasMaterials() {
		return showPreview && mod != null && highlighted != null && highlighted.modId().equals(mod);
	}
	private int materialTop() { return top + 114; }
	/**
	 * Materials that fit between top + 114 and 40 px above the panel bottom; for example,
	 * panelHeight 400 gives 246 / 18 = 13 rows.
	 */
	private int materialVisible() { return Math.max(1, (top + panelHeight - 40 - materialTop()) / 18); }
	private int materialScrollX() { return materialX + materialWidth - 8; }
	private int materialMaxScroll() { return hasMaterials() ? Math.max(0, highlighted.materials().size() - materialVisible()) : 0; }
	/**
	 * Thumb height follows the visible share, between 16 px and the rail height; for example, 13
	 * of 26 materials gives 234·13/26 = 117 px.
	 */
	private int materialThumbHeight() {
		return Math.min(materialVisible() * 18, Math.max(16,
				materialVisible() * 18 * materialVisible() / Math.max(materialVisible(), highlighted.materials().size())));
	}
	private int materialThumbY() {
		// Maps materialRow linearly onto the free rail travel; Math.max avoids dividing by zero
		// when nothing scrolls.
		return materialTop() + (int) Math.round((double) (materialVisible() * 18 - materialThumbHeight()) * materialRow
				/ Math.max(1, materialMaxScroll()));
	}

	private void dragMaterials(double mouseY) {
		int travel = materialVisible() * 18 - materialThumbHeight();
		// Inverse of materialThumbY: the thumb top, offset by where it was grabbed, is mapped back
		// onto a row and clamped.
		materialRow = Math.clamp(travel <= 0 ? 0 : (int) Math.round((mouseY - materialTop() - materialGrab)
				* materialMaxScroll() / travel), 0, materialMaxScroll());
	}

	private int maxScroll() { return Math.max(0, entries.size() - visibleRows); }
	/**
	 * Same proportional thumb as the material list, using 30 px rows and an 18 px minimum height.
	 */
	private int thumbHeight() { return Math.max(18, visibleRows * 30 * visibleRows / Math.max(visibleRows, entries.size())); }
	private int thumbY() { return top + 77 + (int) Math.round((double) (visibleRows * 30 - thumbHeight()) * firstRow / Math.max(1, maxScroll())); }

	private void scrollTo(int row) {
		int next = Math.clamp(row, 0, maxScroll());
		// Only rebuild when the list actually moves; moving also cancels a pending double click.
		if (next != firstRow) {
			firstRow = next;
			lastClicked = null;
			rebuildRows();
		}
	}

	private void dragScroll(double mouseY) {
		int travel = visibleRows * 30 - thumbHeight();
		// Inverse of thumbY for the structure list, applied through scrollTo so that the rows are
		// rebuilt.
		scrollTo(travel <= 0 ? 0 : (int) Math.round((mouseY - top - 77 - scrollGrab) * maxScroll() / travel));
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// The material scrollbar is tested first; its hit area is 2 px wider on each side than the
		// rail.
		if (button == 0 && hasMaterials() && materialMaxScroll() > 0
				&& mouseX >= materialScrollX() - 2 && mouseX < materialScrollX() + 10
				&& mouseY >= materialTop() && mouseY < materialTop() + materialVisible() * 18) {
			int thumb = materialThumbY();
			// Grabbing the thumb keeps the pointer's offset inside it, and a click elsewhere on
			// the rail centres the thumb on the pointer, so the drag below jumps there at once.
			materialGrab = mouseY >= thumb && mouseY < thumb + materialThumbHeight() ? mouseY - thumb : materialThumbHeight() / 2.0;
			draggingMaterials = true;
			dragMaterials(mouseY);
			return true;
		}
		// The list scrollbar takes clicks only when the list can actually scroll.
		if (button == 0 && maxScroll() > 0 && mouseX >= scrollX - 2 && mouseX < scrollX + 10
				&& mouseY >= top + 77 && mouseY < top + 77 + visibleRows * 30) {
			int thumb = thumbY();
			scrollGrab = mouseY >= thumb && mouseY < thumb + thumbHeight() ? mouseY - thumb : thumbHeight() / 2.0;
			draggingScroll = true;
			dragScroll(mouseY);
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// Drags go to whichever scrollbar took the press, until the release below.
		if (draggingMaterials && button == 0) { dragMaterials(mouseY); return true; }
		if (draggingScroll && button == 0) { dragScroll(mouseY); return true; }
		return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (draggingMaterials && button == 0) { draggingMaterials = false; return true; }
		if (draggingScroll && button == 0) { draggingScroll = false; return true; }
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
		// The wheel over the material column moves one material at a time, forward when deltaY is
		// negative.
		if (hasMaterials() && mouseX >= materialX && mouseX < materialScrollX() + 10
				&& mouseY >= materialTop() && mouseY < materialTop() + materialVisible() * 18 && deltaY != 0) {
			materialRow = Math.clamp(materialRow + (deltaY < 0 ? 1 : -1), 0, materialMaxScroll());
			return true;
		}
		// The wheel over the rows or their scrollbar moves the list one row at a time through
		// scrollTo.
		if (mouseX >= left + 12 && mouseX < scrollX + 10 && mouseY >= top + 77
				&& mouseY < top + 77 + visibleRows * 30 && deltaY != 0) {
			scrollTo(firstRow + (deltaY < 0 ? 1 : -1));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
	}

	@Override
	public void onClose() {
		// Calls BuilderClient.send with 0 before the normal close; the Done button ends up here
		// too.
		BuilderClient.send(0);
		super.onClose();
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running behind this screen instead of pausing.
		return false;
	}
}
