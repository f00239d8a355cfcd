/*
 * Client screen for tuning a multiblock layout before it is built. Controls in a scrollable left
 * column edit an immutable BuilderConfiguration, and every settings change replaces `settings` and
 * calls rebuild so the preview definition is regenerated. render draws that preview as a rotatable
 * model above a scrollable material list. The panel geometry set in init is recomputed identically
 * in render, the mouse handlers and the port ray-cast, so those formulas must change together. For
 * the pneumatic kind, a click without a drag on the model toggles a valve or interface position.
 * Apply and Show ghost pass the preview to the parent screen, and Show ghost also starts
 * BuilderClient.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.torvanor.engineerstoolkit.ToolkitGuiTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class BuilderConfigScreen extends Screen {
	private final BuilderScreen parent;
	/**
	 * Resolved once from the definition id; it decides which controls init builds and which
	 * clamping rules adjust applies.
	 */
	private final MekanismLayouts.Kind kind;
	/**
	 * Never mutated: every edit builds a new configuration, and rebuild must follow so that
	 * preview matches it.
	 */
	private BuilderConfiguration settings;
	private MultiblockDefinition preview;
	private int left;
	private int top;
	private int pw;
	private int ph;
	private int controlWidth;
	private int materialRow;
	/**
	 * Ae2 and pneumatic kinds start with this off, and init gives them no button to turn it on.
	 */
	private boolean cutaway = true;
	private float yaw = 35.0F;
	/**
	 * Both angles are in degrees; mouseDragged keeps pitch within -89..89.
	 */
	private float pitch = 25.0F;
	private boolean dragPreview;
	/**
	 * Set once the pointer moves more than 3 px while the model is pressed, so the release is
	 * treated as a rotation and not as a port click.
	 */
	private boolean movedPreview;
	private double pressX;
	private double pressY;
	/**
	 * 0 means no tool, 1 edits valves and 2 edits interfaces, as clickPort and the tool buttons
	 * use it.
	 */
	private int portTool;
	/**
	 * Keyed by tool number so render can relabel each button with its active marker and current
	 * count.
	 */
	private final Map<Integer, Button> portButtons = new HashMap<>();

	public BuilderConfigScreen(BuilderScreen parent, MultiblockDefinition definition) {
		super(Component.translatable("builder.engineerstoolkit.configure"));
		this.parent = parent;
		kind = BuilderLayouts.kind(definition.id());
		// A definition without a configuration falls back to defaults; the Ae2 and pneumatic kinds
		// take their providers' defaults instead of kind.defaults().
		settings = definition.configuration() == null
				? kind == Ae2BuilderProvider.KIND ? Ae2BuilderProvider.defaults()
				: kind == PneumaticBuilderProvider.KIND ? PneumaticBuilderProvider.defaults() : kind.defaults()
				: definition.configuration();
		if (kind == PneumaticBuilderProvider.KIND || kind == Ae2BuilderProvider.KIND) cutaway = false;
		// Runs before init because render and tick read preview from the first frame.
		rebuild();
	}

	private void accept(boolean ghost) {
		// Both paths report the preview to the parent first; a ghost request then starts
		// placement, while Apply returns to the parent.
		Runnable action = () -> { parent.configured(preview); if (ghost) BuilderClient.start(preview); else minecraft.setScreen(parent); };
		// For the pneumatic kind, asking for a ghost while fewer positions are chosen than the
		// valve or interface counts opens a confirmation first; its answer returns to this screen,
		// and the action runs only on yes.
		if (ghost && kind == PneumaticBuilderProvider.KIND
				&& (settings.valves().size() < settings.count() || settings.interfaces().size() < settings.secondary()))
			minecraft.setScreen(new ConfirmScreen(yes -> { minecraft.setScreen(this); if (yes) action.run(); },
					Component.translatable("builder.engineerstoolkit.default_ports_title"),
					Component.translatable("builder.engineerstoolkit.default_ports")));
		else action.run();
	}

	private List<Integer> trim(List<Integer> list, int count) {
		// Keeps the first count entries as an independent copy, since subList is only a view; e.g.
		// [5, 9, 12] with count 2 gives [5, 9], and a count above the size keeps all three.
		return List.copyOf(list.subList(0, Math.min(count, list.size())));
	}

	// Casts a ray through the preview and toggles the clicked block as a valve or interface port.
	private void clickPort(double x, double y) {
		// With no tool selected, a click on the model does nothing.
		if (portTool == 0) return;
		// These three values use the same formulas as render, so the ray lines up with the drawn
		// model.
		int rx = left + controlWidth + 24;
		int rw = pw - controlWidth - 36;
		int mh = Math.max(45, (ph - 100) / 2);
		int n = settings.width();
		double a = Math.toRadians(yaw);
		double b = Math.toRadians(pitch);
		// Fits the rotated cube into the panel, capped at 19; e.g. n = 5, yaw 35° gives |cos| +
		// |sin| ≈ 1.393, so with rw = 200, 188 / 6.97 ≈ 27 and the cap of 19 wins.
		float scale = (float) Math.min(19.0, Math.min((rw - 12) / (n * (Math.abs(Math.cos(a)) + Math.abs(Math.sin(a)))),
				(mh - 10) / (n * (Math.abs(Math.cos(b)) + (Math.abs(Math.sin(a)) + Math.abs(Math.cos(a))) * Math.abs(Math.sin(b))))));
		// Builds the model transform (Y flipped, pitch then yaw, then centring) and inverts it to
		// map screen points back to block coordinates; for n = 5 the centring shifts x and z by
		// -0.5 and y by -2.5, and for n = 4 it shifts x and z by 0.
		Matrix4f inverse = new Matrix4f().scaling(scale, -scale, scale).rotateX((float) b).rotateY((float) -a)
				.translate(-(n / 2.0F - n / 2), -n / 2.0F, -(n / 2.0F - n / 2)).invert();
		// The cursor, taken relative to the model panel's centre at depths +1000 and -1000, gives
		// a segment that crosses the whole model.
		Vector3f start = inverse.transformPosition(new Vector3f((float) (x - rx - rw / 2), (float) (y - top - 54.0 - mh / 2), 1000.0F));
		Vector3f end = inverse.transformPosition(new Vector3f((float) (x - rx - rw / 2), (float) (y - top - 54.0 - mh / 2), -1000.0F));
		Vector3f ray = end.sub(start, new Vector3f());
		BlockPos hit = null;
		double closest = Double.MAX_VALUE;
		// Each non-air part is tested as a unit box, and the intersection nearest to the start
		// point wins.
		for (MultiblockDefinition.Part part : preview.parts()) {
			if (part.state().isAir()) continue;
			BlockPos p = part.offset();
			Optional<Vec3> intersection = new AABB(p).clip(new Vec3(start.x, start.y, start.z),
					new Vec3(start.x + ray.x, start.y + ray.y, start.z + ray.z));
			if (intersection.isPresent()) {
				double distance = intersection.get().distanceToSqr(start.x, start.y, start.z);
				if (distance < closest) {
					closest = distance;
					hit = p;
				}
			}
		}
		// Misses and positions that validPort rejects are ignored; code turns the position into
		// the integer stored in the port lists, and it depends on n.
		if (hit == null || !PneumaticBuilderProvider.validPort(hit, n)) return;
		int code = PneumaticBuilderProvider.code(hit, n);
		ArrayList<Integer> valves = new ArrayList<>(settings.valves());
		ArrayList<Integer> interfaces = new ArrayList<>(settings.interfaces());
		ArrayList<Integer> chosen = portTool == 1 ? valves : interfaces;
		ArrayList<Integer> other = portTool == 1 ? interfaces : valves;
		// A second click on a chosen position removes it; otherwise the position leaves the other
		// list before joining this one, so no position is ever in both lists.
		if (!chosen.remove(Integer.valueOf(code))) {
			other.remove(Integer.valueOf(code));
			chosen.add(code);
		}
		// 6 * (n - 2)² positions in all, e.g. 54 for n = 5.
		int capacity = 6 * (n - 2) * (n - 2);
		// Counts grow to at least the number of chosen positions. If the total passes capacity,
		// the kind not being edited gives way; e.g. 30 valves plus 24 interfaces with one more
		// valve gives v = 31, i = 23, and the interface list is trimmed to 23.
		int v = Math.max(settings.count(), valves.size());
		int i = Math.max(settings.secondary(), interfaces.size());
		if (v + i > capacity) {
			if (portTool == 1) i = capacity - v;
			else v = capacity - i;
		}
		// If interfaces already fill capacity while the interface tool is active, v becomes 0 and
		// the click is discarded, keeping at least one valve.
		if (v < 1) return;
		settings = new BuilderConfiguration(n, n, n, v, i, 0, settings.glass(), trim(valves, v), trim(interfaces, i), settings.separateInterfaces());
		rebuild();
	}

	private final List<AbstractWidget> controls = new ArrayList<>();
	private int controlScroll;
	private int maxControlScroll;

	private void scrollControls(int value) {
		// Restacks the widgets 24 px apart from top + 43, shifted by the scroll, and hides any
		// widget not wholly inside the band that ends at top + ph - 40.
		controlScroll = Math.clamp(value, 0, maxControlScroll);
		for (int i = 0; i < controls.size(); i++) {
			AbstractWidget widget = controls.get(i);
			widget.setY(top + 43 + i * 24 - controlScroll);
			widget.visible = widget.getY() >= top + 43 && widget.getY() + 20 <= top + ph - 40;
		}
	}

	private BuilderConfiguration change(int index, int n) {
		// Index order is width, height, depth, count, secondary, tier; the seven-argument
		// constructor used here takes no port lists.
		int[] v = {settings.width(), settings.height(), settings.depth(), settings.count(), settings.secondary(), settings.tier()};
		v[index] = n;
		return new BuilderConfiguration(v[0], v[1], v[2], v[3], v[4], v[5], settings.glass());
	}

	private void adjust(int index, int n) {
		if (kind == Ae2BuilderProvider.KIND) {
			// For Ae2 the slider value becomes the structure size while the axis mask is kept.
			settings = Ae2BuilderProvider.config(n, settings.secondary());
			rebuild();
			return;
		}
		// Turbine width and depth are forced odd, e.g. 6 becomes 7.
		if (kind.path().equals("industrial_turbine") && (index == 0 || index == 2) && n % 2 == 0) n++;
		if (kind == PneumaticBuilderProvider.KIND) {
			// Size index 0 sets all three dimensions of the cube; valves are clamped to
			// 1..capacity and interfaces to the room that is left.
			int size = index == 0 ? n : settings.width();
			int capacity = 6 * (size - 2) * (size - 2);
			int valves = Math.clamp(index == 3 ? n : settings.count(), 1, capacity);
			int interfaces = Math.clamp(index == 4 ? n : settings.secondary(), 0, capacity - valves);
			// Chosen positions survive only while the size is unchanged, because their codes are
			// computed with the size in clickPort.
			settings = new BuilderConfiguration(size, size, size, valves, interfaces, 0, settings.glass(),
					size == settings.width() ? trim(settings.valves(), valves) : List.of(),
					size == settings.width() ? trim(settings.interfaces(), interfaces) : List.of(),
					settings.separateInterfaces());
			rebuild();
			return;
		}
		settings = change(index, n);
		// Inner volume, e.g. 27 for 5x5x5; providers are clamped first so that maxCount sees the
		// updated settings when count is clamped.
		int capacity = (settings.width() - 2) * (settings.height() - 2) * (settings.depth() - 2);
		if (kind.matrix()) settings = change(4, Math.clamp(settings.secondary(), 1, capacity - 1));
		settings = change(3, Math.clamp(settings.count(), 1, kind.maxCount(settings)));
		rebuild();
	}

	private void rebuild() {
		preview = BuilderLayouts.create(kind, settings);
		// The material list changes with the preview, so its scroll row goes back to the top.
		materialRow = 0;
	}

	@Override
	protected void init() {
		// init runs again on resize and on rebuildWidgets, so the widget collections are cleared
		// first.
		controls.clear();
		portButtons.clear();
		pw = Math.min(600, width - 16);
		ph = Math.min(390, height - 16);
		left = (width - pw) / 2;
		top = (height - ph) / 2;
		// The control column is a third of the panel, kept within 125..190; e.g. pw = 600 gives
		// 190, and pw = 300 gives 125.
		controlWidth = Math.max(125, Math.min(190, pw / 3));
		int x = left + 12;
		int y = top + 43;
		if (kind == Ae2BuilderProvider.KIND) {
			for (int axis = 0; axis < 3; axis++) {
				// Each axis owns one bit of the mask stored in secondary.
				int flag = 1 << axis;
				String label = new String[]{"X", "Y", "Z"}[axis];
				addRenderableWidget(Button.builder(axisLabel(label, flag), b -> {
					int mask = settings.secondary() ^ flag;
					// The last enabled axis cannot be turned off, since the mask would become 0.
					if (mask == 0) return;
					// Two or more axes need a size of at least 2.
					int size = Math.max(Integer.bitCount(mask) > 1 ? 2 : 1, settings.count());
					settings = Ae2BuilderProvider.config(size, mask);
					rebuild();
					// The size slider's label key and lower bound depend on the mask, so all
					// widgets are rebuilt.
					rebuildWidgets();
				}).bounds(x, y, controlWidth, 20).build());
				y += 24;
			}
			addSlider(x, y, Integer.bitCount(settings.secondary()) == 1 ? "controller_count"
					: Integer.bitCount(settings.secondary()) == 2 ? "square_size" : "cube_size", 3, () -> Integer.bitCount(settings.secondary()) == 1 ? 1 : 2, () -> 7);
			y += 24;
		} else if (kind == PneumaticBuilderProvider.KIND) {
			addSlider(x, y, "size", 0, () -> 3, () -> 5); y += 24;
			addSlider(x, y, "valves", 3, () -> 1, () -> 6 * (settings.width() - 2) * (settings.width() - 2)); y += 24;
			addSlider(x, y, "interfaces", 4, () -> 0, () -> 6 * (settings.width() - 2) * (settings.width() - 2) - settings.count()); y += 24;
		} else if (!kind.fixed()) {
			addSlider(x, y, "width", 0, () -> kind.minW(), () -> kind.maxW()); y += 24;
			addSlider(x, y, "height", 1, () -> kind.minH(), () -> kind.maxH()); y += 24;
			addSlider(x, y, "depth", 2, () -> kind.minD(), () -> kind.maxD()); y += 24;
		}
		if (kind == PneumaticBuilderProvider.KIND) {
			for (int tool = 1; tool <= 2; tool++) {
				int selectedTool = tool;
				portButtons.put(tool, addRenderableWidget(Button.builder(Component.translatable(tool == 1
						? "builder.engineerstoolkit.edit_valves" : "builder.engineerstoolkit.edit_interfaces"), b -> {
						// Pressing the active tool again switches it off; focus is cleared on the
						// other buttons and set on this one only while a tool is active.
						portTool = portTool == selectedTool ? 0 : selectedTool;
						for (AbstractWidget widget : controls) if (widget instanceof Button) widget.setFocused(false);
						b.setFocused(portTool != 0);
				}).bounds(x, y, controlWidth, 20).tooltip(Tooltip.create(Component.translatable("builder.engineerstoolkit.port_hint"))).build()));
				y += 24;
			}
		}
		if (kind.counted()) { addSlider(x, y, kind.countLabel(), 3, () -> 1, () -> kind.maxCount(settings)); y += 24; }
		if (kind.matrix()) {
			// At most the inner volume minus the count.
			addSlider(x, y, "providers", 4, () -> 1, () -> (settings.width() - 2) * (settings.height() - 2) * (settings.depth() - 2) - settings.count());
			y += 24;
			// Tier cycles 0, 1, 2, 3 and then back to 0.
			addRenderableWidget(Button.builder(tierLabel(), b -> { settings = change(5, (settings.tier() + 1) % 4); rebuild(); b.setMessage(tierLabel()); }).bounds(x, y, controlWidth, 20).build());
			y += 24;
		}
		// Unlike change, this copy keeps the port lists and the interface flag.
		if (kind != Ae2BuilderProvider.KIND && kind.glassOption()) { addRenderableWidget(Button.builder(glassLabel(), b -> { settings = new BuilderConfiguration(settings.width(), settings.height(), settings.depth(), settings.count(), settings.secondary(), settings.tier(), !settings.glass(), settings.valves(), settings.interfaces(), settings.separateInterfaces()); rebuild(); b.setMessage(glassLabel()); }).bounds(x, y, controlWidth, 20).build()); y += 24; }
		// Secondary switches between 2 (solar on) and 1.
		if (kind.path().equals("thermal_evaporation") && MekanismLayouts.solarAvailable()) { addRenderableWidget(Button.builder(solarLabel(), b -> { settings = change(4, settings.secondary() == 2 ? 1 : 2); rebuild(); b.setMessage(solarLabel()); }).bounds(x, y, controlWidth, 20).build()); y += 24; }
		if (kind != Ae2BuilderProvider.KIND && kind != PneumaticBuilderProvider.KIND)
			addRenderableWidget(Button.builder(cutawayLabel(), b -> { cutaway = !cutaway; b.setMessage(cutawayLabel()); }).bounds(x, y, controlWidth, 20).build());

		// Collected before the footer buttons are added, so only the configuration widgets scroll.
		for (GuiEventListener child : children()) if (child instanceof AbstractWidget widget) controls.add(widget);
		// Total stack height minus the visible band of ph - 83; e.g. 15 controls = 360 px against
		// 307 px gives 53.
		maxControlScroll = Math.max(0, controls.size() * 24 - (ph - 83));
		// controlScroll survives a re-init and is clamped to the new maximum here.
		scrollControls(controlScroll);
		// Three equal footer buttons with 8 px gaps.
		int fw = (pw - 40) / 3;
		addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose()).bounds(left + 12, top + ph - 28, fw, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("builder.engineerstoolkit.apply_settings"), b -> accept(false)).bounds(left + 20 + fw, top + ph - 28, fw, 20).build());
		addRenderableWidget(Button.builder(Component.translatable("builder.engineerstoolkit.show_ghost"), b -> accept(true)).bounds(left + 28 + fw * 2, top + ph - 28, fw, 20).build());
	}

	private void addSlider(int x, int y, String name, int index, IntSupplier min, IntSupplier max) {
		// Bounds are suppliers because they depend on settings that change while the screen is
		// open.
		addRenderableWidget(new AbstractSliderButton(x, y, controlWidth, 20, Component.empty(), 0.0) {
			// Index 4 and above reads secondary.
			private int current() { return index == 0 ? settings.width() : index == 1 ? settings.height() : index == 2 ? settings.depth() : index == 3 ? settings.count() : settings.secondary(); }
			@Override protected void updateMessage() { setMessage(Component.translatable("builder.engineerstoolkit.config." + name, current())); }
			// Maps the slider fraction to an integer; e.g. min 3, max 5 and value 0.6 give 3 +
			// round(1.2) = 4.
			@Override protected void applyValue() { adjust(index, min.getAsInt() + (int) Math.round(value * (max.getAsInt() - min.getAsInt()))); updateMessage(); }
			@Override public void renderWidget(GuiGraphics g, int mx, int my, float dt) {
				// Position and state are taken from settings every frame, so clamps made in adjust
				// show at once; max(1, ...) avoids division by zero when min equals max, which
				// also disables the slider.
				value = (double) (current() - min.getAsInt()) / Math.max(1, max.getAsInt() - min.getAsInt());
				active = min.getAsInt() != max.getAsInt();
				updateMessage();
				super.renderWidget(g, mx, my, dt);
			}
		});
	}

	private Component axisLabel(String axis, int flag) {
		return Component.translatable("builder.engineerstoolkit.config.axis", axis, Component.translatable((settings.secondary() & flag) != 0 ? "options.on" : "options.off"));
	}

	/**
	 * For mekanism_extras the tier key is offset by 4.
	 */
	private Component tierLabel() { return Component.translatable("builder.engineerstoolkit.config.tier", Component.translatable("builder.engineerstoolkit.tier." + (kind.mod().equals("mekanism_extras") ? settings.tier() + 4 : settings.tier()))); }
	private Component solarLabel() { return Component.translatable("builder.engineerstoolkit.config.solar", Component.translatable(settings.secondary() == 2 ? "options.on" : "options.off")); }
	private Component glassLabel() { return Component.translatable("builder.engineerstoolkit.config.glass", Component.translatable(settings.glass() ? "options.on" : "options.off")); }
	private Component cutawayLabel() { return Component.translatable("builder.engineerstoolkit.cutaway", Component.translatable(cutaway ? "options.on" : "options.off")); }

	@Override
	public void renderBackground(GuiGraphics g, int x, int y, float dt) {
		super.renderBackground(g, x, y, dt);
		BuilderScreen.frame(g, font, title, left, top, pw, ph);
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float dt) {
		// Relabelled every frame so the ">" marker and the counts follow portTool and settings.
		portButtons.forEach((tool, button) -> button.setMessage(Component.literal(portTool == tool ? "> " : "")
				.append(Component.translatable(tool == 1 ? "builder.engineerstoolkit.edit_valves" : "builder.engineerstoolkit.edit_interfaces"))
				.append(" (" + (tool == 1 ? settings.count() : settings.secondary()) + ")")));
		super.render(g, mx, my, dt);
		int rx = left + controlWidth + 24;
		int rw = pw - controlWidth - 36;
		int modelH = Math.max(45, (ph - 100) / 2);
		g.drawString(font, font.plainSubstrByWidth(Component.translatable(preview.name()).getString(), rw), rx, top + 40, ToolkitGuiTheme.COPPER, false);
		g.fill(rx, top + 54, rx + rw, top + 54 + modelH, ToolkitGuiTheme.PANEL);
		// Clips the model to its panel.
		g.enableScissor(rx, top + 54, rx + rw, top + 54 + modelH);
		BuilderScreen.renderStructure(g, preview, rx + rw / 2, top + 54 + modelH / 2, rw - 12, modelH - 10, cutaway, yaw, pitch);
		g.disableScissor();
		Component dimensions = Component.translatable("builder.engineerstoolkit.dimensions", settings.width(), settings.height(), settings.depth());
		String size = settings.width() + " x " + settings.height() + " x " + settings.depth();
		if (kind.fixed()) size += " (" + Component.translatable("builder.engineerstoolkit.fixed_size").getString() + ")";
		g.drawCenteredString(font, Component.literal(font.plainSubstrByWidth(size, rw)), rx + rw / 2, top + 57 + modelH, ToolkitGuiTheme.COPPER);
		// Hovering the size line shows the translated dimensions.
		if (mx >= rx && mx <= rx + rw && my >= top + 56 + modelH && my <= top + 69 + modelH)
			g.renderTooltip(font, dimensions, mx, my);
		int controlRail = ph - 83;
		if (maxControlScroll > 0) {
			// Thumb height is the rail scaled by the visible share of the stack, e.g. 307 * 307 /
			// 360 ≈ 261.
			int thumb = Math.max(12, controlRail * controlRail / (controls.size() * 24));
			int ty = top + 43 + (controlRail - thumb) * controlScroll / maxControlScroll;
			g.fill(left + controlWidth + 14, top + 43, left + controlWidth + 20, top + ph - 40, ToolkitGuiTheme.PANEL);
			g.fill(left + controlWidth + 15, ty, left + controlWidth + 19, ty + thumb, ToolkitGuiTheme.COPPER);
		}
		int listY = top + 72 + modelH;
		ArrayList<Map.Entry<Item, Integer>> costs = new ArrayList<>(preview.materials().entrySet());
		// Material rows are 18 px high, with at least one row even in a short panel.
		int visible = Math.max(1, (top + ph - 44 - listY) / 18);
		// Clamped every frame because a rebuilt preview can have fewer materials.
		materialRow = Math.clamp(materialRow, 0, Math.max(0, costs.size() - visible));
		for (int i = 0; i < visible && i + materialRow < costs.size(); i++) {
			var entry = costs.get(i + materialRow);
			ItemStack stack = new ItemStack(entry.getKey());
			int have = BuilderClient.available(preview, entry.getKey());
			int y = listY + i * 18;
			// Integer.MAX_VALUE is shown as an unlimited count; green means enough is available.
			String count = (have == Integer.MAX_VALUE ? "∞" : have) + "/" + entry.getValue();
			int color = have >= entry.getValue() ? 0xFF83E6AA : 0xFFFF7777;
			g.renderItem(stack, rx, y);
			g.drawString(font, font.plainSubstrByWidth(stack.getHoverName().getString(), Math.max(8, rw - font.width(count) - 34)), rx + 19, y + 4, color, false);
			g.drawString(font, count, rx + rw - font.width(count) - 12, y + 4, color, false);
			if (mx >= rx && mx < rx + rw - 10 && my >= y && my < y + 18)
				g.renderTooltip(font, stack.getHoverName().copy().append("  " + count), mx, my);
		}
		// Geometry is kept for mouseClicked and dragMaterial, which therefore use the last frame's
		// layout.
		materialTop = listY;
		materialVisible = visible;
		materialMax = Math.max(0, costs.size() - visible);
		int rail = visible * 18;
		int thumb = Math.max(12, rail * visible / Math.max(visible, costs.size()));
		int travel = rail - thumb;
		int max = Math.max(0, costs.size() - visible);
		materialTravel = travel;
		g.fill(rx + rw - 7, listY, rx + rw, listY + rail, ToolkitGuiTheme.PANEL);
		int ty = listY + (max == 0 ? 0 : travel * materialRow / max);
		g.fill(rx + rw - 6, ty, rx + rw - 1, ty + thumb, ToolkitGuiTheme.COPPER);
	}

	@Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
		// A pointer over the right pane scrolls materials by one row; elsewhere the controls move
		// by one 24 px row.
		if (x >= left + controlWidth + 24) materialRow = Math.clamp(materialRow + (vertical < 0 ? 1 : -1), 0, materialMax);
		else scrollControls(controlScroll + (vertical < 0 ? 24 : -24));
		return true;
	}

	private int materialTop;
	private int materialVisible;
	private int materialMax;
	private int materialTravel;
	private boolean dragControls;
	private boolean dragMaterials;
	private double controlGrab;
	private double materialGrab;

	@Override public boolean mouseClicked(double x, double y, int button) {
		int rx = left + controlWidth + 24;
		int rw = pw - controlWidth - 36;
		int mh = Math.max(45, (ph - 100) / 2);
		// A press on the model only starts tracking; whether it was a click is decided on release.
		if (button == 0 && x >= rx && x < rx + rw && y >= top + 54 && y < top + 54 + mh) {
			dragPreview = true;
			movedPreview = false;
			pressX = x;
			pressY = y;
			return true;
		}
		if (button == 0 && x >= left + controlWidth + 14 && x < left + controlWidth + 21 && y >= top + 43 && y < top + ph - 40 && maxControlScroll > 0) {
			int rail = ph - 83;
			int thumb = Math.max(12, rail * rail / (controls.size() * 24));
			double thumbY = top + 43 + (double) ((rail - thumb) * controlScroll) / maxControlScroll;
			// Grabbing the thumb keeps the pointer's offset on it; pressing elsewhere on the track
			// centres the thumb on the pointer.
			controlGrab = y >= thumbY && y <= thumbY + thumb ? y - thumbY : thumb / 2.0;
			dragControls = true;
			dragControl(y);
			return true;
		}
		// rx + rw equals left + pw - 12, so this is the material track drawn in render.
		if (button == 0 && x >= left + pw - 19 && x < left + pw - 12 && y >= materialTop && y < materialTop + materialVisible * 18) {
			double thumbY = materialTop + (materialMax == 0 ? 0.0 : (double) (materialTravel * materialRow) / materialMax);
			// The thumb height is recovered as rail minus travel.
			int thumb = materialVisible * 18 - materialTravel;
			materialGrab = y >= thumbY && y <= thumbY + thumb ? y - thumbY : thumb / 2.0;
			dragMaterials = true;
			dragMaterial(y);
			return true;
		}
		return super.mouseClicked(x, y, button);
	}

	private void dragControl(double y) {
		int rail = ph - 83;
		int thumb = Math.max(12, rail * rail / Math.max(1, controls.size() * 24));
		// Maps the thumb's top edge linearly onto 0..maxControlScroll.
		scrollControls((int) Math.round((y - top - 43.0 - controlGrab) * maxControlScroll / Math.max(1, rail - thumb)));
	}

	private void dragMaterial(double y) {
		materialRow = Math.clamp((int) Math.round((y - materialTop - materialGrab) * materialMax / Math.max(1, materialTravel)), 0, materialMax);
	}

	@Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		if (button == 0 && dragPreview) {
			// Once the pointer passes 3 px, the drag stays a rotation even if it comes back.
			if (Math.hypot(x - pressX, y - pressY) > 3.0) movedPreview = true;
			if (movedPreview) {
				// 0.8 degrees per pixel on both axes.
				yaw -= (float) dx * 0.8F;
				pitch = Math.clamp(pitch + (float) dy * 0.8F, -89.0F, 89.0F);
			}
			return true;
		}
		if (button == 0 && dragControls) { dragControl(y); return true; }
		if (button == 0 && dragMaterials) { dragMaterial(y); return true; }
		return super.mouseDragged(x, y, button, dx, dy);
	}

	@Override public boolean mouseReleased(double x, double y, int button) {
		if (button == 0 && dragPreview) {
			dragPreview = false;
			// A release with no movement counts as a port click, but only for the pneumatic kind.
			if (!movedPreview && kind == PneumaticBuilderProvider.KIND) clickPort(x, y);
			return true;
		}
		dragMaterials = false;
		dragControls = false;
		return super.mouseReleased(x, y, button);
	}

	/**
	 * Asked again every tick so the availability shown in render follows the current preview.
	 */
	@Override public void tick() { super.tick(); BuilderClient.requestMaterials(preview); }
	/**
	 * Returns to the parent without calling configured, so unapplied changes are dropped.
	 */
	@Override public void onClose() { minecraft.setScreen(parent); }
	@Override public boolean isPauseScreen() { return false; }
}
