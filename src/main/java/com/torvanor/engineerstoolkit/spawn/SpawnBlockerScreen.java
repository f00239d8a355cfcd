/*
 * Client screen for a spawn-blocking block, with three tabs: a searchable mob list, a DNA loading
 * view and an area geometry editor. All state it shows comes from `menu.clientData`, an NBT
 * compound. Its `draft` entry is parsed into `SpawnSettings` on demand. Buttons never change
 * settings locally; each sends a `SpawnNetwork.Action` packet to the server and waits for a new
 * `clientData` to arrive. `init` rebuilds the widgets for the current tab, `refresh` pushes data
 * into them, and `containerTick` reruns `refresh` or a full rebuild when `clientData` is replaced.
 * Area geometry is validated and sent before leaving the area tab and before any confirm or apply
 * command.
 */
package com.torvanor.engineerstoolkit.spawn;

import com.torvanor.engineerstoolkit.ToolkitGuiTheme;
import com.torvanor.engineerstoolkit.guide.ToolkitGuideClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SpawnBlockerScreen extends AbstractContainerScreen<SpawnBlockerMenu> {
    private enum Tab { MOBS, DNA, AREA }
    /**
     * Horizontal margin of the mob list from both panel edges, relative to `leftPos`.
     */
    private static final int LIST_X = 12;
    /**
     * Offset of the first list row below `topPos`.
     */
    private static final int LIST_Y = 95;

    /**
     * Kept in a field so the chosen tab survives `rebuildWidgets`, which calls `init` again.
     */
    private Tab tab = Tab.MOBS;
    /**
     * When true the list shows the server's `catalogue` entries instead of the saved mobs. It is
     * forced off whenever `direct` is false.
     */
    private boolean catalogue;
    private boolean draggingScroll;
    /**
     * `firstRow` is the index in `entries` shown in visible row 0, `rows` is how many rows fit,
     * and `listY` is the screen y of row 0.
     */
    private int firstRow, rows, listY;
    /**
     * `listBottom` is `listY` plus `rows` times the row height; `scrollX` is the left edge of the
     * 8-pixel scrollbar track.
     */
    private int listBottom, scrollX;
    private int inputY;
    /**
     * Distance from the thumb's top to the point the mouse grabbed, so dragging does not make the
     * thumb jump.
     */
    private double scrollGrab;
    private String query = "";
    /**
     * Mob highlighted in the list. It persists across tab switches and is what the DNA tab loads.
     */
    private ResourceLocation selected;
    /**
     * Filtered, sorted ids behind the list; visible row i shows `entries[firstRow + i]`.
     */
    private List<ResourceLocation> entries = List.of();
    /**
     * Parallel lists: index i holds the toggle and the name button of visible row i.
     */
    private final List<Button> checks = new ArrayList<>(), labels = new ArrayList<>();
    private final List<Button> shapeButtons = new ArrayList<>();
    private Button all, loadDna, redstoneButton;
    private EditBox search, radius, bottom, top;
    private NumberSlider radiusSlider, bottomSlider, topSlider;
    /**
     * Shape chosen in the area tab but not yet sent; it reaches the server only through
     * `submitGeometry`.
     */
    private SpawnSettings.Shape shape = SpawnSettings.Shape.CUBE;
    /**
     * The `clientData` compound last applied, compared by identity in `containerTick`.
     */
    private CompoundTag observed = new CompoundTag();
    /**
     * Server geometry last copied into the area boxes. Comparing against it keeps unrelated data
     * updates from overwriting what the user is typing.
     */
    private String geometryKey = "";
    private Component error = Component.empty();

    public SpawnBlockerScreen(SpawnBlockerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Parses the draft fresh on every call. If `load` rejects it with `IllegalArgumentException`,
     * world defaults are shown instead of failing while rendering.
     */
    private SpawnSettings settings() {
        try {
            return SpawnSettings.load(menu.clientData.getCompound("draft"), minecraft.level);
        } catch (IllegalArgumentException invalid) {
            return SpawnSettings.defaults(minecraft.level);
        }
    }

    @Override
    protected void init() {
        // The panel is capped at 620x440 but keeps an 8-pixel margin on each side. For example, an
        // 400-wide window gives a width of 384.
        imageWidth = Math.min(620, width - 16);
        imageHeight = Math.min(440, height - 16);
        // `super.init` derives `leftPos` and `topPos` from `imageWidth` and `imageHeight`, so the
        // sizes must be set first.
        super.init();
        // `rebuildWidgets` drops the old widgets. The tab initialisers then recreate only their
        // own, leaving the rest null, which `refreshRows` and `updateAreaVisibility` test for.
        checks.clear();
        labels.clear();
        shapeButtons.clear();
        loadDna = all = null;
        top = bottom = radius = search = null;
        draggingScroll = false;

        // Windows under 440 pixels wide get narrower tab, guide and redstone buttons.
        boolean narrow = imageWidth < 440;
        int tabWidth = narrow ? 46 : 70;
        for (Tab value : Tab.values()) {
            // Tabs sit side by side with a 4-pixel gap. For example, when narrow, the DNA tab
            // (ordinal 1) starts at `leftPos + 12 + 50`.
            Button b = button(value.name().toLowerCase(Locale.ROOT) + "_tab",
                leftPos + 12 + value.ordinal() * (tabWidth + 4), topPos + 42, tabWidth,
                () -> changeTab(value));
            // The current tab's button is disabled to mark it as selected.
            b.active = tab != value;
        }
        int guideWidth = narrow ? 44 : 56;
        int redstoneWidth = narrow ? 72 : 114;
        int guideX = leftPos + imageWidth - 12 - guideWidth;
        button("guide", guideX, topPos + 42, guideWidth,
                () -> ToolkitGuideClient.open(this, "spawn_blocker"));
        redstoneButton = button("redstone", guideX - 4 - redstoneWidth, topPos + 42, redstoneWidth, () -> {
            // Cycles to the next redstone mode, wrapping from the last back to ordinal 0, and
            // sends it as command 7 with the ordinal in the integer field.
            int nextMode = (settings().redstone().ordinal() + 1) % SpawnSettings.Redstone.values().length;
            PacketDistributor.sendToServer(new SpawnNetwork.Action(menu.containerId, 7,
                "", false, nextMode, 32, 0, 0));
        });

        int footer = topPos + imageHeight - 28;
        button("cancel", leftPos + 12, footer, 70, this::onClose);
        button("confirm", leftPos + imageWidth - 92, footer, 80, () -> commit(4));
        // The preview button shrinks with the panel; for example, a 300-wide panel gives it 110
        // pixels.
        int previewWidth = Math.min(124, imageWidth - 190);
        // The label is chosen at build time. The toggle then rebuilds the widgets so the label
        // flips between show and hide.
        Button preview = button(SpawnClient.showing(menu.pos) ? "hide_range" : "show_range",
            leftPos + (imageWidth - previewWidth) / 2, footer, previewWidth, () -> {
                SpawnClient.toggle(menu);
                rebuildWidgets();
            });
        preview.setTooltip(Tooltip.create(SpawnMessages.text("range_help")));
        inputY = SpawnBlockerMenu.clientInputY(imageHeight);
        // Places the menu's slots for this panel size and for whether the DNA tab is showing them.
        menu.layoutClient(imageWidth, imageHeight, tab == Tab.DNA);

        switch (tab) {
            case MOBS -> initMobs();
            case DNA -> initDna();
            case AREA -> initArea();
        }
        // Clearing the key forces `refresh` to rewrite the area boxes from the server's settings
        // after every rebuild.
        geometryKey = "";
        refresh();
    }

    /**
     * Every button is 20 pixels tall, labelled from a message key, and registered as a renderable
     * widget before it is returned.
     */
    private Button button(String key, int x, int y, int w, Runnable action) {
        return addRenderableWidget(Button.builder(SpawnMessages.text(key), b -> action.run())
            .bounds(x, y, w, 20).build());
    }

    /**
     * Panels shorter than 280 pixels use tighter rows (25 instead of 29 pixels) and a reduced
     * layout.
     */
    private boolean compact() { return imageHeight < 280; }
    private int rowHeight() { return compact() ? 25 : 29; }

    private void initMobs() {
        // Only `direct` data offers the library toggle; without it the catalogue view is switched
        // off.
        boolean direct = menu.clientData.getBoolean("direct");
        if (!direct) catalogue = false;
        int allWidth = 58;
        int libraryWidth = direct ? 76 : 0;
        int allX = leftPos + imageWidth - 12 - allWidth;
        // The search box fills the row minus the all button and, when present, the library button.
        // For example, a 620-wide direct panel gives it 620-24-58-6-82 = 450 pixels.
        search = addRenderableWidget(new EditBox(font, leftPos + 12, topPos + 70,
            imageWidth - 24 - allWidth - 6 - (direct ? libraryWidth + 6 : 0), 18, SpawnMessages.text("search")));
        search.setHint(SpawnMessages.text("search"));
        search.setMaxLength(80);
        search.setValue(query);
        // Each keystroke returns to the top of the list and refilters it.
        search.setResponder(s -> { query = s; firstRow = 0; refreshRows(); });
        all = button("all", allX, topPos + 70, allWidth, () -> {
            // Read at click time. Only a non-empty list with every mob blocked counts as all, so
            // clicking then unblocks everything; otherwise it blocks everything.
            boolean every = !settings().mobs().isEmpty()
                && settings().mobs().values().stream().allMatch(Boolean::booleanValue);
            action(1, "", !every);
        });
        if (direct) {
            button(catalogue ? "saved_list" : "add_from_library", allX - 6 - libraryWidth, topPos + 70, libraryWidth,
                () -> {
                    catalogue = !catalogue;
                    firstRow = 0;
                    rebuildWidgets();
                });
        }
        listY = topPos + LIST_Y;
        // For example, a 440-tall panel gives (440-147)/29 = 10 rows ending 290 pixels below
        // `listY`. At least one row is always made.
        rows = Math.max(1, (imageHeight - 147) / rowHeight());
        listBottom = listY + rows * rowHeight();
        scrollX = leftPos + imageWidth - LIST_X - 8;
        for (int i = 0; i < rows; i++) {
            // A per-iteration copy lets each lambda capture its own row index.
            int row = i;
            checks.add(addRenderableWidget(Button.builder(Component.empty(), b -> {
                // The id is resolved when clicked, so after scrolling the same button acts on
                // whichever mob is now in that row.
                ResourceLocation id = rowId(row);
                if (id == null) return;
                // Catalogue rows send command 5. Saved rows send command 0 with the negated
                // blocked flag, treating an absent entry as not blocked.
                if (catalogue) action(5, id.toString(), true);
                else action(0, id.toString(), !Boolean.TRUE.equals(settings().mobs().get(id)));
            }).bounds(leftPos + LIST_X, listY + i * rowHeight(), 30, 23).build()));
            // Selecting only moves the highlight, so only the rows are redrawn.
            labels.add(addRenderableWidget(Button.builder(Component.empty(), b -> {
                selected = rowId(row);
                updateVisibleRows();
            }).bounds(leftPos + LIST_X + 32, listY + i * rowHeight(), imageWidth - LIST_X * 2 - 46, 23).build()));
        }
        setInitialFocus(search);
    }

    private void initDna() {
        // Centres a 162-pixel-wide block; the load button sits 26 pixels in from its left.
        int x = leftPos + (imageWidth - 162) / 2;
        loadDna = button("load_dna", x + 26, topPos + inputY - 1, 136, () -> {
            // Without a selection the click does nothing; otherwise command 3 is sent with the
            // selected id.
            if (selected != null) action(3, selected.toString(), true);
        });
        loadDna.setTooltip(Tooltip.create(SpawnMessages.text("load_dna_help")));
    }

    private void initArea() {
        // The three shape buttons each take a third of `controlW`, minus a 4-pixel gap.
        int x = leftPos + 14, y = topPos + (compact() ? 70 : 83), controlW = imageWidth - 28;
        for (int i = 0; i < SpawnSettings.Shape.values().length; i++) {
            SpawnSettings.Shape value = SpawnSettings.Shape.values()[i];
            Button b = button("shape_" + value.name().toLowerCase(Locale.ROOT),
                x + i * (controlW / 3), y, controlW / 3 - 4, () -> {
                    shape = value;
                    updateAreaVisibility();
                });
            shapeButtons.add(b);
            b.setTooltip(Tooltip.create(SpawnMessages.text("shape_" + value.name().toLowerCase(Locale.ROOT) + "_help")));
        }
        // Vertical spacing between slider rows is 32 when compact, 44 under 330 pixels tall, and
        // 56 otherwise.
        int gap = compact() ? 32 : imageHeight < 330 ? 44 : 56, rowY = y + 38;
        radius = numberBox(x + controlW - 66, rowY, 3, 32);
        // Dragging a slider writes into its box. That box's responder then calls `number`, which
        // never calls `applyValue`, so the two do not loop.
        radiusSlider = slider(x, rowY, controlW - 76, 3, 32, amount -> radius.setValue(Integer.toString(amount)));
        // Missing keys read as 0 for both values and fail the check, as does any empty range. The
        // world's build limits are used instead, with the top made inclusive by subtracting one.
        int min = menu.clientData.getInt("minY"), max = menu.clientData.getInt("maxY");
        if (max <= min) {
            min = minecraft.level.getMinBuildHeight();
            max = minecraft.level.getMaxBuildHeight() - 1;
        }
        bottom = numberBox(x + controlW - 66, rowY + gap, min, max);
        bottomSlider = slider(x, rowY + gap, controlW - 76, min, max, amount -> bottom.setValue(Integer.toString(amount)));
        top = numberBox(x + controlW - 66, rowY + gap * 2, min, max);
        topSlider = slider(x, rowY + gap * 2, controlW - 76, min, max, amount -> top.setValue(Integer.toString(amount)));
        // Typing moves the matching slider; text that does not parse yet is ignored.
        radius.setResponder(v -> syncSlider(radiusSlider, v));
        bottom.setResponder(v -> syncSlider(bottomSlider, v));
        top.setResponder(v -> syncSlider(topSlider, v));
        // Compact panels omit the apply button and rely on confirm, command 4. This button sends
        // command 6.
        if (!compact()) button("apply", x, topPos + imageHeight - 57, 90, () -> commit(6));
    }

    private EditBox numberBox(int x, int y, int min, int max) {
        EditBox box = new EditBox(font, x, y, 66, 20, SpawnMessages.text("number_range", min, max));
        box.setMaxLength(8);
        // The filter allows "" and "-" while typing, but `submitGeometry` rejects them because
        // they do not parse.
        box.setFilter(v -> v.matches("-?[0-9]*"));
        return addRenderableWidget(box);
    }

    private NumberSlider slider(int x, int y, int width, int min, int max, IntConsumer target) {
        return addRenderableWidget(new NumberSlider(x, y, width, min, max, target));
    }

    private void syncSlider(NumberSlider slider, String value) {
        try {
            slider.number(Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            // Wait until the typed number is valid.
        }
    }

    private void updateAreaVisibility() {
        // A null `bottom` means the area widgets have not been built, which is true on every other
        // tab.
        if (bottom == null) return;
        for (int i = 0; i < shapeButtons.size(); i++) {
            SpawnSettings.Shape candidate = SpawnSettings.Shape.values()[i];
            // The selected shape is marked with a "> " prefix.
            shapeButtons.get(i).setMessage(Component.literal(candidate == shape ? "> " : "")
                .append(SpawnMessages.text("shape_" + candidate.name().toLowerCase(Locale.ROOT))));
        }
        boolean cylinder = shape == SpawnSettings.Shape.CYLINDER;
        // Height controls are shown only for a cylinder. Their values are still parsed, checked
        // and sent for the other shapes.
        bottomSlider.visible = topSlider.visible = bottom.visible = top.visible = cylinder;
    }

    private ResourceLocation rowId(int row) {
        int index = firstRow + row;
        // Indexes before the start or past the end of `entries` give null, which hides that row.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    private void action(int command, String mob, boolean value) {
        // Unused integer fields are filled with 0, and 32 goes in the radius field.
        PacketDistributor.sendToServer(new SpawnNetwork.Action(menu.containerId, command, mob, value, 0, 32, 0, 0));
    }

    private void changeTab(Tab target) {
        // Leaving the area tab first sends valid geometry. If validation fails, the tab stays open
        // and shows the error.
        if (tab == Tab.AREA && target != Tab.AREA && !submitGeometry()) return;
        tab = target;
        rebuildWidgets();
    }

    private void commit(int command) {
        // On any other tab `submitGeometry` returns true at once, so only the area tab can block
        // the command.
        if (submitGeometry()) action(command, "", false);
    }

    private boolean submitGeometry() {
        if (tab != Tab.AREA) return true;
        try {
            int r = Integer.parseInt(radius.getValue()), low = Integer.parseInt(bottom.getValue()),
                high = Integer.parseInt(top.getValue());
            // Radius must be 3 to 32 and bottom may not exceed top. Both must lie inside the
            // sliders' height range (the stored minY..maxY, or the build height when that is
            // missing). Out-of-range values reuse the parse-failure path so there is one
            // error message.
            if (r < 3 || r > 32 || low > high
                    || low < bottomSlider.min || high > bottomSlider.max) {
                throw new NumberFormatException();
            }
            // Geometry goes out as command 2 with the shape ordinal, ahead of the command that
            // `commit` sends after it.
            PacketDistributor.sendToServer(new SpawnNetwork.Action(menu.containerId, 2,
                "", false, shape.ordinal(), r, low, high));
            error = Component.empty();
            return true;
        } catch (NumberFormatException invalid) {
            error = SpawnMessages.text("invalid_geometry");
            return false;
        }
    }

    private void refresh() {
        // Marks this compound as applied so `containerTick` waits for the next replacement.
        observed = menu.clientData;
        String mode = settings().redstone().name().toLowerCase(Locale.ROOT);
        // Narrow panels use the shorter label.
        redstoneButton.setMessage(SpawnMessages.text(imageWidth < 440 ? "redstone_short" : "redstone_compact",
            SpawnMessages.text("rs_short_" + mode)));
        redstoneButton.setTooltip(Tooltip.create(SpawnMessages.text("rs_" + mode + "_help")));
        if (tab == Tab.AREA) {
            SpawnSettings s = settings();
            // For example, "CYLINDER:8:0:64". The boxes are rewritten only when this key changes.
            String key = s.shape() + ":" + s.radius() + ":" + s.bottom() + ":" + s.top();
            if (!geometryKey.equals(key)) {
                geometryKey = key; shape = s.shape();
                radius.setValue(Integer.toString(s.radius()));
                bottom.setValue(Integer.toString(s.bottom()));
                top.setValue(Integer.toString(s.top()));
                updateAreaVisibility();
            }
        } else if (tab == Tab.MOBS) refreshRows();
        else refreshDna();
    }

    private Set<String> unavailable() {
        Set<String> ids = new HashSet<>();
        // Ids are kept as strings and checked later with `id.toString()`.
        menu.clientData.getList("unavailable", Tag.TAG_STRING).forEach(t -> ids.add(t.getAsString()));
        return ids;
    }

    private void refreshRows() {
        if (tab != Tab.MOBS || all == null) return;
        SpawnSettings s = settings();
        // The catalogue comes from a string list in `clientData`, with unparseable ids dropped.
        // The saved view copies the settings' mob keys.
        List<ResourceLocation> candidates = catalogue
            ? menu.clientData.getList("catalogue", Tag.TAG_STRING).stream()
                .map(t -> ResourceLocation.tryParse(t.getAsString())).filter(Objects::nonNull).toList()
            : new ArrayList<>(s.mobs().keySet());
        String filter = query.toLowerCase(Locale.ROOT);
        // Matches a case-insensitive substring of display name, id and mod name, so an empty query
        // keeps everything. The result is ordered by mod name, then display name.
        entries = candidates.stream().filter(id ->
            (DnaFilterItem.name(id).getString() + " " + id + " " + modName(id))
                .toLowerCase(Locale.ROOT).contains(filter))
            .sorted(Comparator.comparing(this::modName).thenComparing(id -> DnaFilterItem.name(id).getString()))
            .toList();
        // Keeps a shrinking list from scrolling past its end. For example, 12 entries with 10 rows
        // allows `firstRow` up to 2.
        firstRow = Math.clamp(firstRow, 0, maxScroll());
        updateVisibleRows();
    }

    private void updateVisibleRows() {
        SpawnSettings s = settings();
        Set<String> unavailable = unavailable();
        for (int i = 0; i < rows; i++) {
            ResourceLocation id = rowId(i);
            Button check = checks.get(i), label = labels.get(i);
            // Rows past the last entry are hidden.
            check.visible = label.visible = id != null;
            if (id == null) continue;
            boolean blocked = Boolean.TRUE.equals(s.mobs().get(id));
            // In catalogue mode "=" means already saved and "+" means addable. In the saved view
            // the marks show blocked or allowed.
            check.setMessage(Component.literal(catalogue
                ? (s.mobs().containsKey(id) ? "=" : "+") : (blocked ? "[x]" : "[ ]")));
            // Catalogue rows disable once saved. Saved rows disable when the server marks the id
            // unavailable.
            check.active = catalogue ? !s.mobs().containsKey(id) : !unavailable.contains(id.toString());
            check.setTooltip(Tooltip.create(SpawnMessages.text(unavailable.contains(id.toString())
                ? "protected_entry" : catalogue ? "add_mob" : blocked ? "blocking" : "allowing")));
            String name = DnaFilterItem.name(id).getString();
            // The leading spaces leave room for the portrait that `render` draws over the label.
            label.setMessage(Component.literal("       " + (id.equals(selected) ? "> " : "")
                + font.plainSubstrByWidth(name, imageWidth - 146)));
            label.setTooltip(Tooltip.create(Component.literal(name + "\n" + modName(id) + "\n" + id)));
        }
        // `all` is usable only for a non-empty saved list outside the catalogue view.
        boolean every = !s.mobs().isEmpty() && s.mobs().values().stream().allMatch(Boolean::booleanValue);
        all.setMessage(Component.literal(every ? "[x] " : "[ ] ").append(SpawnMessages.text("all")));
        all.active = !s.mobs().isEmpty() && !catalogue;
        all.setTooltip(Tooltip.create(SpawnMessages.text("all_help")));
    }

    private void refreshDna() {
        ItemStack tool = menu.getSlot(0).getItem();
        // Requires a saved, available selection and a non-bulk `DnaFilterItem` in slot 0 with no
        // DNA loaded yet.
        loadDna.active = selected != null && settings().mobs().containsKey(selected)
            && !unavailable().contains(selected.toString())
            && tool.getItem() instanceof DnaFilterItem filter
            && (!filter.bulk() && DnaFilterItem.dna(tool) == null);
    }

    /**
     * For example, 25 entries with 10 rows gives a maximum `firstRow` of 15.
     */
    private int maxScroll() { return Math.max(0, entries.size() - rows); }

    private int scrollThumbHeight() {
        // Thumb length is proportional to visible rows over total entries, at least 18 pixels and
        // at most the full track. For example, a 290-pixel track with 10 of 40 rows gives 72.
        return Math.min(listBottom - listY,
            Math.max(18, (listBottom - listY) * rows / Math.max(rows, entries.size())));
    }

    private int scrollThumbY() {
        // The thumb moves linearly, reaching the bottom at `maxScroll`. `Math.max(1, …)` avoids
        // dividing by zero when nothing scrolls.
        return listY + (int) Math.round((double) (listBottom - listY - scrollThumbHeight()) * firstRow
            / Math.max(1, maxScroll()));
    }

    private void scrollTo(int row) {
        firstRow = Math.clamp(row, 0, maxScroll());
        updateVisibleRows();
    }

    private void dragScroll(double mouseY) {
        int travel = listBottom - listY - scrollThumbHeight();
        // Inverts `scrollThumbY`. For example, a travel of 218 with a `maxScroll` of 30 and the
        // thumb top 109 pixels down maps to row 15.
        scrollTo(travel <= 0 ? 0 : (int) Math.round((mouseY - listY - scrollGrab) * maxScroll() / travel));
    }

    private String modName(ResourceLocation id) {
        // Falls back to the raw namespace when no loaded mod has that id.
        return ModList.get().getModContainerById(id.getNamespace())
            .map(c -> c.getModInfo().getDisplayName()).orElse(id.getNamespace());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // A server sync installs a new compound, found here by identity. A change in `direct`
        // changes which widgets exist, so it needs a full rebuild.
        if (observed != menu.clientData) {
            if (observed.getBoolean("direct") != menu.clientData.getBoolean("direct")) rebuildWidgets();
            else refresh();
        }
        // Slot contents can change without new `clientData`, so the load button is checked every
        // tick.
        if (tab == Tab.DNA) refreshDna();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        ToolkitGuiTheme.frame(graphics, font, title, leftPos, topPos, imageWidth, imageHeight);
        boolean disabled = !menu.clientData.getBoolean("active");
        Component status = SpawnMessages.text(disabled ? "disabled" : "active");
        graphics.drawString(font, status, leftPos + imageWidth - font.width(status) - 12, topPos + 13,
            disabled ? 0xFFFF9B77 : 0xFF8DF2B0, false);
        if (tab == Tab.MOBS) {
            if (entries.isEmpty()) {
                graphics.drawWordWrap(font, SpawnMessages.text(query.isBlank() ? "empty_list" : "no_results"),
                    leftPos + LIST_X + 4, listY + 8, imageWidth - LIST_X * 2 - 20, ToolkitGuiTheme.MUTED);
            }
            // Track first, then thumb. The thumb is dimmed when there is nothing to scroll.
            graphics.fill(scrollX, listY, scrollX + 8, listBottom, ToolkitGuiTheme.PANEL);
            int thumbY = scrollThumbY();
            graphics.fill(scrollX + 1, thumbY, scrollX + 7, thumbY + scrollThumbHeight(),
                maxScroll() > 0 ? ToolkitGuiTheme.COPPER : ToolkitGuiTheme.MUTED);
            Component count = SpawnMessages.text("list_count", settings().mobs().size(), entries.size());
            graphics.drawString(font, count, leftPos + LIST_X, topPos + imageHeight - 47, ToolkitGuiTheme.MUTED, false);
            graphics.drawString(font, SpawnMessages.text("trader_counts",
                    menu.clientData.getLong("blockedTraders"), menu.clientData.getLong("blockedTraderLlamas")),
                leftPos + LIST_X, topPos + imageHeight - 37, ToolkitGuiTheme.MUTED, false);
        } else if (tab == Tab.DNA) {
            renderDna(graphics);
        } else {
            graphics.drawString(font, SpawnMessages.text("radius_label"), radiusSlider.getX(),
                radiusSlider.getY() - 12, ToolkitGuiTheme.COPPER, false);
            if (shape == SpawnSettings.Shape.CYLINDER) {
                graphics.drawString(font, SpawnMessages.text("bottom_label"), bottomSlider.getX(),
                    bottomSlider.getY() - 12, ToolkitGuiTheme.COPPER, false);
                graphics.drawString(font, SpawnMessages.text("top_label"), topSlider.getX(),
                    topSlider.getY() - 12, ToolkitGuiTheme.COPPER, false);
            }
            // Empty unless the last geometry submission failed.
            graphics.drawString(font, error, leftPos + 112, topPos + imageHeight - 51, 0xFFFF9B77, false);
        }
    }

    private void renderDna(GuiGraphics graphics) {
        // Draws a frame behind each active slot.
        for (var slot : menu.slots) {
            if (!slot.isActive()) continue;
            int x = leftPos + slot.x, y = topPos + slot.y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, ToolkitGuiTheme.COPPER);
            graphics.fill(x, y, x + 16, y + 16, ToolkitGuiTheme.PANEL);
        }
        int invX = leftPos + (imageWidth - 162) / 2;
        boolean hasSelection = selected != null && settings().mobs().containsKey(selected);
        Component selection = hasSelection ? SpawnMessages.text("selected_dna", DnaFilterItem.name(selected))
            : SpawnMessages.text("select_for_dna");
        // Compact panels show only a single truncated selection line.
        if (compact()) {
            graphics.drawString(font, font.plainSubstrByWidth(selection.getString(), imageWidth - 28),
                leftPos + 14, topPos + 70, ToolkitGuiTheme.TEXT, false);
        } else {
            graphics.drawWordWrap(font, SpawnMessages.text(imageHeight < 330
                ? "dna_import_short" : "dna_import_help"), leftPos + 14, topPos + 75,
                imageWidth - 28, ToolkitGuiTheme.MUTED);
            int y = topPos + inputY - 28;
            if (hasSelection) {
                // The portrait is drawn at the inventory's left edge and the name beside it,
                // truncated to the remaining width.
                MobPortraits.render(graphics, selected, invX, y);
                graphics.drawString(font, font.plainSubstrByWidth(selection.getString(), imageWidth - (invX - leftPos) - 42),
                    invX + 28, y + 6, ToolkitGuiTheme.TEXT, false);
            } else {
                graphics.drawString(font, font.plainSubstrByWidth(selection.getString(), imageWidth - 28),
                    leftPos + 14, y + 6, ToolkitGuiTheme.TEXT, false);
            }
            graphics.drawString(font, SpawnMessages.text("inventory"), invX,
                topPos + SpawnBlockerMenu.clientInventoryY(imageHeight) - 12, ToolkitGuiTheme.MUTED, false);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn with the themed surface.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Portraits are drawn after the widgets so they appear on top of the label buttons, and
        // before tooltips so tooltips cover them.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (tab == Tab.MOBS) {
            for (int i = 0; i < rows; i++) {
                ResourceLocation id = rowId(i);
                if (id != null) MobPortraits.render(graphics, id, leftPos + LIST_X + 35,
                    listY + i * rowHeight() + 1);
            }
        }
        renderTooltip(graphics, mouseX, mouseY);
        // `isHovering` takes panel-relative coordinates; this band covers the trader count line.
        if (tab == Tab.MOBS && isHovering(LIST_X, imageHeight - 38, imageWidth - LIST_X * 2, 10, mouseX, mouseY)) {
            graphics.renderTooltip(font, font.split(SpawnMessages.text("trader_counts_help"),
                Math.min(280, imageWidth - 24)), mouseX, mouseY);
        }
        if (tab == Tab.DNA && menu.getSlot(0).getItem().isEmpty()
                && isHovering(menu.getSlot(0).x, menu.getSlot(0).y, 16, 16, mouseX, mouseY)) {
            graphics.renderTooltip(font, SpawnMessages.text("dna_slot"), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // The click area is the scrollbar column plus 2 pixels of slack on each side, and only
        // applies while the list can scroll.
        if (tab == Tab.MOBS && button == 0 && maxScroll() > 0 && x >= scrollX - 2 && x < scrollX + 10
                && y >= listY && y < listBottom) {
            int thumbY = scrollThumbY();
            // A click on the thumb keeps the grabbed offset. A click on the track centres the
            // thumb under the cursor and jumps there.
            scrollGrab = y >= thumbY && y < thumbY + scrollThumbHeight() ? y - thumbY : scrollThumbHeight() / 2.0;
            draggingScroll = true;
            dragScroll(y);
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        // Once started, dragging follows the mouse even outside the track, until release.
        if (draggingScroll && button == 0) {
            dragScroll(y);
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (draggingScroll && button == 0) {
            draggingScroll = false;
            return true;
        }
        return super.mouseReleased(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (tab == Tab.MOBS && x >= leftPos + LIST_X && x < leftPos + imageWidth - LIST_X + 2
                && y >= listY && y < listBottom && vertical != 0) {
            // Each wheel event moves one row; scrolling down, a negative value, moves further into
            // the list.
            scrollTo(firstRow + (vertical < 0 ? 1 : -1));
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    /**
     * Maps the slider's 0-to-1 position onto the integer range from `min` to `max`, shown as its
     * label.
     */
    private final class NumberSlider extends AbstractSliderButton {
        private final int min, max;
        private final IntConsumer target;

        NumberSlider(int x, int y, int width, int min, int max, IntConsumer target) {
            super(x, y, width, 20, Component.empty(), 0);
            this.min = min;
            this.max = max;
            this.target = target;
            updateMessage();
        }

        /**
         * For example, `min` 3, `max` 32 and a value of 0.5 give 3 + round(14.5) = 18.
         */
        private int number() { return min + (int) Math.round(value * (max - min)); }
        void number(int number) {
            // Out-of-range input is clamped. `Math.max` guards an empty range, and setting the
            // value directly does not trigger `applyValue`.
            value = (double) (Math.clamp(number, min, max) - min) / Math.max(1, max - min);
            updateMessage();
        }
        @Override protected void updateMessage() { setMessage(Component.literal(Integer.toString(number()))); }
        /**
         * Runs when the user moves the slider and pushes the number into the linked box.
         */
        @Override protected void applyValue() { target.accept(number()); }
    }
}
