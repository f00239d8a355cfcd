/*
 * Handles client events for the toolkit's items. tooltip rewrites the gadget tooltip and adds a
 * guide prompt to other guide items. A hover-and-hold chord opens ToolkitGuideScreen from inside
 * another screen: gatherTooltip and beforeScreenRender record the hovered screen and entry each
 * frame, and press handlers start a hold if the guide key comes within 250 ms of a hover. Release
 * handlers cancel the hold, and tick opens the guide once the hold reaches 350 ms while the hover
 * stays fresh. Outside any screen, tick opens the guide for the held item on a plain press, and
 * all state is static, shared by these callbacks.
 */
package com.torvanor.engineerstoolkit.guide;

import com.mojang.blaze3d.platform.InputConstants;
import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.spawn.SpawnContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.lwjgl.glfw.GLFW;

/** Client-only tooltip and reading-screen hooks. */
public final class ToolkitGuideClient {
    /**
     * Guide key, H by default, active both in and out of screens. Its consumeClick queue drives
     * the no-screen path in tick, while its matches checks drive the hold inside screens.
     */
    public static final KeyMapping OPEN_GUIDE =
        new KeyMapping("key.engineerstoolkit.guide", KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM,
            InputConstants.KEY_H, "key.categories.engineerstoolkit");

    /**
     * N with no modifier shows the full gadget tooltip plus the guide prompt; active only in GUI
     * context.
     */
    public static final KeyMapping SHOW_DETAILS =
            new KeyMapping("key.engineerstoolkit.tooltip_details", KeyConflictContext.GUI, KeyModifier.NONE,
                    InputConstants.Type.KEYSYM, InputConstants.KEY_N, "key.categories.engineerstoolkit");

    /**
     * Shift+N shows the description view. tooltip checks it before SHOW_DETAILS, so the
     * description view wins whenever it counts as held.
     */
    public static final KeyMapping SHOW_DESCRIPTION =
            new KeyMapping("key.engineerstoolkit.tooltip_description", KeyConflictContext.GUI, KeyModifier.SHIFT,
                    InputConstants.Type.KEYSYM, InputConstants.KEY_N, "key.categories.engineerstoolkit");

    /**
     * Screen whose tooltip was last seen, compared by identity with the current screen to detect a
     * screen change.
     */
    private static Screen hoveredScreen;
    /**
     * True only when a guide item's tooltip was gathered since the last screen render started.
     */
    private static boolean hoveredGuideItem;
    /**
     * Last hovered guide entry id. It is kept after the hover ends, starts as gadget, and changes
     * only when another guide item is hovered.
     */
    private static String hoveredEntry = "gadget";
    /**
     * Millisecond time of the last tooltip gather; a hover counts as current for 250 ms after it.
     */
    private static long hoverTime;
    /**
     * Start time of the running guide-key hold, or -1 when no hold is running.
     */
    private static long holdStart = -1L;
    private static Screen holdScreen;
    /**
     * Scan codes pressed inside screens and not yet released there. isHeld uses them for scancode
     * bindings, since it has no direct poll for those.
     */
    private static final Set<Integer> heldScanCodes = new HashSet<>();

    private ToolkitGuideClient() {}

    /** Adds tooltip controls and the guide prompt. */
    public static void tooltip(ItemTooltipEvent event) {
        // Items other than the gadget get only the guide prompt, and only when entryFor has an
        // entry for them.
        if (!event.getItemStack().is(EngineersToolkit.CONFIGURATION_GADGET.get())) {
            if (entryFor(event.getItemStack()) != null) {
                event.getToolTip().add(Component.translatable("tooltip.engineerstoolkit.guide",
                        OPEN_GUIDE.getTranslatedKeyMessage()).withStyle(ChatFormatting.AQUA));
            }
            return;
        }
        List<Component> lines = event.getToolTip();
        // An unbound guide key gets its own message, because there is no key name to insert.
        Component guideHint = OPEN_GUIDE.isUnbound()
                ? Component.translatable("tooltip.engineerstoolkit.guide_unbound")
                : Component.translatable("tooltip.engineerstoolkit.guide", OPEN_GUIDE.getTranslatedKeyMessage());
        guideHint = guideHint.copy().withStyle(ChatFormatting.AQUA);

        // There are three views. A held description key replaces the tooltip with the title and
        // two description lines. A held details key keeps the full tooltip and inserts the prompt.
        // Otherwise the tooltip shrinks to the title plus key hints. The existing first line is
        // kept as the title, falling back to the item's name key when the list is empty.
        if (isHeld(SHOW_DESCRIPTION)) {
            Component title = lines.isEmpty()
                    ? Component.translatable("item.engineerstoolkit.configuration_gadget")
                    : lines.get(0);
            lines.clear();
            lines.add(title);
            lines.add(Component.translatable("tooltip.engineerstoolkit.configuration_gadget.description")
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("tooltip.engineerstoolkit.configuration_gadget.description_detail")
                    .withStyle(ChatFormatting.GRAY));
            lines.add(guideHint);
        } else if (isHeld(SHOW_DETAILS)) {
            // Math.min keeps the index valid: 0 for an empty list, otherwise just after the title.
            lines.add(Math.min(1, lines.size()), guideHint);
        } else {
            Component title = lines.isEmpty()
                    ? Component.translatable("item.engineerstoolkit.configuration_gadget")
                    : lines.get(0);
            lines.clear();
            lines.add(title);
            lines.add(Component.translatable("tooltip.engineerstoolkit.details_key",
                    SHOW_DETAILS.getTranslatedKeyMessage()).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("tooltip.engineerstoolkit.description_key",
                    SHOW_DESCRIPTION.getTranslatedKeyMessage()).withStyle(ChatFormatting.GRAY));
            lines.add(guideHint);
        }
    }

    /** Clears stale hover state for new screens before tooltips render. */
    public static void beforeScreenRender(ScreenEvent.Render.Pre event) {
        // A new screen starts with no known held scan codes, since releases sent elsewhere never
        // reached this set. hoveredGuideItem is reset every frame and set again only if a guide
        // item's tooltip is gathered in that frame.
        if (hoveredScreen != event.getScreen()) {
            heldScanCodes.clear();
        }
        hoveredGuideItem = false;
        hoveredScreen = event.getScreen();
    }

    /**
     * Polls the physical key state, so a tooltip changes for as long as a key is held, not only on
     * press events. Keyboard keys and mouse buttons are read through GLFW, and scancode bindings
     * through heldScanCodes.
     */
    private static boolean isHeld(KeyMapping mapping) {
        // An unbound mapping counts as not held, and so does one whose GUI context or modifier
        // isn't active, e.g. SHOW_DESCRIPTION without Shift.
        if (mapping.isUnbound() || !mapping.isConflictContextAndModifierActive()) {
            return false;
        }

        Minecraft client = Minecraft.getInstance();
        InputConstants.Key key = mapping.getKey();
        final long window = client.getWindow().getWindow();
        return switch (key.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
            case MOUSE -> GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
            case SCANCODE -> heldScanCodes.contains(key.getValue());
        };
    }

    /** Remembers hover target, but never intercepts items in the guide UI. */
    public static void gatherTooltip(RenderTooltipEvent.GatherComponents event) {
        Minecraft client = Minecraft.getInstance();
        // No hover is recorded outside a screen or inside the guide itself, so no hold can start
        // from the guide's own item icons.
        if (client.screen == null || client.screen instanceof ToolkitGuideScreen) return;
        String entry = entryFor(event.getItemStack());
        // The flag is overwritten on every gather, so hovering a non-guide item after a guide item
        // stops a chord. hoveredEntry still keeps the last guide entry.
        hoveredGuideItem = entry != null;
        if (entry != null) hoveredEntry = entry;
        hoveredScreen = client.screen;
        hoverTime = Util.getMillis();
    }

    /**
     * A chord may start only in the screen where a guide item was hovered within the last 250 ms,
     * and never in the guide screen.
     */
    private static boolean canStart(Screen screen) {
        return !(screen instanceof ToolkitGuideScreen) && hoveredGuideItem && hoveredScreen == screen
                && Util.getMillis() - hoverTime < 250L;
    }

    private static void startHold(Screen screen) {
        // Only the first press of a hold sets the start time. A repeated press leaves the running
        // 350 ms timer alone.
        if (holdStart < 0L) { holdStart = Util.getMillis(); holdScreen = screen; }
    }

    /** Starts the hover chord and protects it; the guide key alone never interferes. */
    public static void keyPressed(ScreenEvent.KeyPressed.Pre event) {
        // Recorded before the match checks, so isHeld sees scancode bindings for every press in a
        // screen, whether the press is cancelled or not.
        heldScanCodes.add(event.getScanCode());
        // Cancelling keeps the underlying screen from acting on the key while the chord runs.
        if (OPEN_GUIDE.matches(event.getKeyCode(), event.getScanCode()) && canStart(event.getScreen())) {
            startHold(event.getScreen());
            event.setCanceled(true);
        } else if (canStart(event.getScreen())) {
            InputConstants.Key key = InputConstants.getKey(event.getKeyCode(), event.getScanCode());
            if (SHOW_DETAILS.isActiveAndMatches(key) || SHOW_DESCRIPTION.isActiveAndMatches(key)) {
                event.setCanceled(true);
            }
        }
    }

    public static void keyReleased(ScreenEvent.KeyReleased.Pre event) {
        heldScanCodes.remove(event.getScanCode());

        // Releasing the guide key before 350 ms ends the hold without opening the guide. The
        // release is cancelled only when a hold was running.
        if (OPEN_GUIDE.matches(event.getKeyCode(), event.getScanCode()) && holdStart >= 0L) {
            clearHold();
            event.setCanceled(true);
        }
    }

    /** Blocks typed characters while the guide chord or a tooltip key is held. */
    public static void characterTyped(ScreenEvent.CharacterTyped.Pre event) {
        // Character events arrive apart from key presses, so they are blocked separately;
        // otherwise a held H or N could be typed into a focused field.
        if ((holdStart >= 0L && holdScreen == event.getScreen())
                || (canStart(event.getScreen())
                && (isHeld(SHOW_DETAILS) || isHeld(SHOW_DESCRIPTION)))) event.setCanceled(true);
    }

    public static void mousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (OPEN_GUIDE.matchesMouse(event.getButton()) && canStart(event.getScreen())) {
            startHold(event.getScreen());
            event.setCanceled(true);
        } else if (canStart(event.getScreen())) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(event.getButton());
            if (SHOW_DETAILS.isActiveAndMatches(key) || SHOW_DESCRIPTION.isActiveAndMatches(key)) {
                event.setCanceled(true);
            }
        }
    }

    public static void mouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (OPEN_GUIDE.matchesMouse(event.getButton()) && holdStart >= 0L) {
            clearHold();
            event.setCanceled(true);
        }
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        if (holdStart >= 0L) {
            // The hold lasts only while the same screen stays open and the guide-item hover stays
            // fresh; any change clears it. Example: a hold starts at t=1000, tooltip gathers keep
            // refreshing hoverTime, and the first tick at t>=1350 opens hoveredEntry.
            if (client.screen == holdScreen && hoveredGuideItem && hoveredScreen == holdScreen
                    && Util.getMillis() - hoverTime < 250L) {
                if (Util.getMillis() - holdStart >= 350L) open(holdScreen, hoveredEntry);
            } else clearHold();
        }
        // Outside screens, a press opens the guide for the main-hand item, then the off-hand item,
        // then falls back to the gadget entry. Presses queued while a screen is open are drained
        // with no effect.
        while (OPEN_GUIDE.consumeClick()) {
            if (client.screen == null && client.player != null) {
                String entry = entryFor(client.player.getMainHandItem());
                if (entry == null) entry = entryFor(client.player.getOffhandItem());
                open(null, entry == null ? "gadget" : entry);
            }
        }
    }
    /**
     * Maps the toolkit's items to guide entry ids. null means the item gets no prompt and cannot
     * start a chord.
     */
    private static String entryFor(ItemStack stack) {
        if (stack.is(EngineersToolkit.CONFIGURATION_GADGET.get())) return "gadget";
        if (stack.is(SpawnContent.ITEM.get())) return "spawn_blocker";
        if (stack.is(SpawnContent.DNA.get())) return "spawn_dna";
        if (stack.is(SpawnContent.BULK_DNA.get())) return "spawn_bulk";
        return null;
    }

    private static void clearHold() { holdStart = -1L; holdScreen = null; }
    /**
     * Resets the hold, the scan codes and the hover flag before switching screens, so no stale
     * chord carries into the guide. parent is passed on to ToolkitGuideScreen and is null from the
     * no-screen path.
     */
    public static void open(Screen parent, String entry) { clearHold(); heldScanCodes.clear(); hoveredGuideItem = false; Minecraft.getInstance().setScreen(new ToolkitGuideScreen(parent, entry)); }
}
