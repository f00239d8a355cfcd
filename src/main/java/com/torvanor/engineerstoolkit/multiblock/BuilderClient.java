/*
 * Client side of the Builder: install hooks network and item callbacks, open turns a received
 * catalog into the selection screen, and start begins a placement session. While a session is
 * active, tick moves the origin with the crosshair, handles the four keys and requests material
 * counts, and hud draws the live preview status. All state is static and shared by these methods,
 * and tick wipes it whenever the client level object changes. Placement sends action 1, start
 * sends 0 and material requests send 3, each carrying hand, definition id and stamp, origin,
 * rotation, auto-form flag and configuration.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.EngineersToolkit;
import com.torvanor.engineerstoolkit.GadgetFeedbackOverlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class BuilderClient {
    private static final String CATEGORY = "key.categories.engineerstoolkit";
    /**
     * Default keys are G for anchor, R for rotate, M for move and X for cancel, all in the
     * toolkit's own key category.
     */
    public static final KeyMapping ANCHOR = new KeyMapping("key.engineerstoolkit.builder_anchor", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping ROTATE = new KeyMapping("key.engineerstoolkit.builder_rotate", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping MOVE = new KeyMapping("key.engineerstoolkit.builder_move", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY);
    public static final KeyMapping CANCEL = new KeyMapping("key.engineerstoolkit.builder_cancel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);

    /**
     * Returns null while no catalog has been received, which callers can tell apart from an empty
     * list for a mod with no matching structures; names are sorted by their translated text.
     */
    public static List<Component> guideMachines(String mod) {
        if (catalog.isEmpty()) return null;
        return catalog.stream().filter(d -> d.modId().equals(mod)).<Component>map(d -> Component.translatable(d.name())).sorted(Comparator.comparing(Component::getString)).toList();
    }

    static List<MultiblockDefinition> catalog = List.of();
    static MultiblockDefinition selected; static InteractionHand hand = InteractionHand.MAIN_HAND; static BlockPos origin = BlockPos.ZERO;
    /**
     * awaiting counts down ticks during which a new placement is refused; it is set to 80 after
     * each placement send and cleared when the server reports a result. networkId, networkStamp
     * and networkAmounts hold the server's last material reply.
     */
    static int rotation; static boolean autoForm = true, anchored, active; private static int awaiting, materialTick; private static CompoundTag networkAmounts = new CompoundTag(); private static String networkId = ""; private static int networkStamp; static boolean outOfRange;

    static void requestMaterials(MultiblockDefinition definition) {
        Minecraft mc = Minecraft.getInstance();
        // Requests are throttled to one per 20 player ticks. Resetting materialTick to 0 on a
        // world change, or a tick count below it (a respawned player), lets the next request go
        // out at once.
        if (definition == null || mc.player == null
                || mc.player.tickCount >= materialTick && mc.player.tickCount - materialTick < 20) return;
        // Recording the request tick before sending is what makes the 20-tick window apply to the
        // next call.
        materialTick = mc.player.tickCount;
        PacketDistributor.sendToServer(new BuilderNetwork.ActionPayload(3, hand.ordinal(), definition.id().toString(), definition.stamp(), origin, rotation, autoForm, definition.configuration() == null ? new CompoundTag() : definition.configuration().save()));
    }

    /**
     * Adds the server-reported network count to the player's own count, but only when the last
     * reply was for this definition's id and stamp. Negative network values count as 0, and the
     * sum is capped at Integer.MAX_VALUE - 1 so that MAX_VALUE stays the creative marker the HUD
     * draws as infinite; for example, 5 local plus 10 network gives 15.
     */
    static int available(MultiblockDefinition definition, Item item) {
        int local = available(item);
        if (local == Integer.MAX_VALUE) return local;
        int network = definition.id().toString().equals(networkId) && definition.stamp() == networkStamp
                ? Math.max(0, networkAmounts.getInt(BuiltInRegistries.ITEM.getKey(item).toString())) : 0;
        return (int) Math.min(Integer.MAX_VALUE - 1L, (long) local + network);
    }

    /**
     * catalogTransfer reassembles the catalog from chunked packets; world records which level the
     * current catalog and session belong to.
     */
    private static final CatalogChunks.Receiver catalogTransfer = new CatalogChunks.Receiver(); private static Object world;
    private BuilderClient() {}

    public static void install() {
        // accept returns null until every chunk has arrived, so the screen opens only once, with
        // the complete tag.
        BuilderNetwork.clientCatalog = packet -> { Minecraft mc = Minecraft.getInstance(); CompoundTag complete = catalogTransfer.accept(packet, mc.level, Util.getMillis()); if (complete != null) open(complete); };
        BuilderNetwork.clientMaterials = tag -> { networkId = tag.getString("id"); networkStamp = tag.getInt("stamp"); networkAmounts = tag.getCompound("network"); outOfRange = tag.getBoolean("out_of_range"); }; BuilderNetwork.clientResult = success -> awaiting = 0;
        MultiblockBuilderItem.clientUse = BuilderClient::useOn;
        // Using the Builder in the air places only when anchored, because otherwise the origin
        // follows the crosshair.
        MultiblockBuilderItem.clientAirUse = useHand -> { if (active && selected != null && useHand == hand && anchored && awaiting == 0) { send(1); awaiting = 80; } };
    }

    private static void open(CompoundTag tag) {
        // A catalog of more than 256 structures is ignored entirely.
        Minecraft mc = Minecraft.getInstance(); if (mc.level == null || mc.player == null) return; ListTag list = tag.getList("structures", Tag.TAG_COMPOUND); if (list.size() > MultiblockCatalog.MAX_STRUCTURES) return;
        List<MultiblockDefinition> next = new ArrayList<>();
        // A definition that fails to load is logged and dropped, and the rest of the catalog is
        // kept.
        for (Tag entry : list) try { next.add(MultiblockDefinition.load((CompoundTag) entry)); } catch (RuntimeException ex) { LogUtils.getLogger().warn("Invalid server Builder definition", ex); }
        // An active session in the same level and hand is preserved, so the current selection wins
        // over the server's saved one.
        boolean preserve = active && selected != null && world == mc.level && hand.ordinal() == tag.getInt("hand"); String currentId = preserve ? selected.id().toString() : tag.getCompound("selected").getString("id");
        if (tag.contains("configured")) try {
            MultiblockDefinition configured = MultiblockDefinition.load(tag.getCompound("configured"));
            // The configured definition replaces the catalog entry with the same id, moving it to
            // the end; it is ignored if no such entry exists.
            if (next.stream().anyMatch(d -> d.id().equals(configured.id()))) { next.removeIf(d -> d.id().equals(configured.id())); next.add(configured); }
        } catch (RuntimeException ex) { LogUtils.getLogger().warn("Invalid saved Builder configuration", ex); }
        // A preserved selection that has its own configuration likewise replaces the plain catalog
        // entry, keeping the player's chosen size.
        if (preserve && selected != null && selected.configuration() != null) { if (next.stream().anyMatch(d -> d.id().equals(selected.id()))) { next.removeIf(d -> d.id().equals(selected.id())); next.add(selected); } }
        catalog = List.copyOf(next); world = mc.level; hand = tag.getInt("hand") == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND; CompoundTag saved = tag.getCompound("selected");
        // If no catalog entry matches the id, selected becomes null. floorMod maps any stored
        // rotation into 0..3, so -1 becomes 3, and auto-form defaults to true when the key is
        // absent.
        selected = catalog.stream().filter(d -> d.id().toString().equals(currentId)).findFirst().orElse(null); if (!preserve) rotation = Math.floorMod(saved.getInt("rotation"), 4); if (!preserve) autoForm = !saved.contains("auto_form") || saved.getBoolean("auto_form");
        // The session stays active only when it was preserved; otherwise the player must pick
        // again in the screen.
        active = preserve && selected != null; awaiting = 0; mc.setScreen(new BuilderScreen());
    }

    /**
     * A new session starts unanchored, with the origin taken from the crosshair before action 0 is
     * sent and the screen closed.
     */
    static void start(MultiblockDefinition definition) { selected = definition; anchored = false; active = true; awaiting = 0; updateOrigin(); send(0); Minecraft.getInstance().setScreen(null); }

    static boolean holding() { LocalPlayer player = Minecraft.getInstance().player; return player != null && player.getItemInHand(hand).is(EngineersToolkit.MULTIBLOCK_BUILDER.get()); }
    /**
     * When unanchored, a click sets the origin to the block next to the clicked face before
     * sending, so placement starts where the player pointed.
     */
    private static void useOn(UseOnContext context) { if (!active || selected == null || context.getHand() != hand) return; if (awaiting > 0) return; if (!anchored) origin = context.getClickedPos().relative(context.getClickedFace()); send(1); awaiting = 80; }
    static void send(int action) { if (selected != null) PacketDistributor.sendToServer(new BuilderNetwork.ActionPayload(action, hand.ordinal(), selected.id().toString(), selected.stamp(), origin, rotation, autoForm, selected.configuration() == null ? new CompoundTag() : selected.configuration().save())); }
    /**
     * When the crosshair is on a block, the origin is the cell next to the hit face; otherwise it
     * is the block containing the point 5 blocks along the look direction from the eyes.
     */
    private static void updateOrigin() { Minecraft mc = Minecraft.getInstance(); if (anchored || mc.player == null) return;
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) origin = hit.getBlockPos().relative(hit.getDirection());
        else origin = BlockPos.containing(mc.player.getEyePosition().add(mc.player.getLookAngle().scale(5)));
    }

    public static void tick(ClientTickEvent.Post event) {
        // Stale partial catalog transfers expire first; a level change then ends the session and
        // clears the catalog and material data, since they belong to the old world.
        catalogTransfer.expire(Minecraft.getInstance().level, Util.getMillis()); Minecraft mc = Minecraft.getInstance(); if (mc.level != world) { active = false; anchored = false; selected = null; catalog = List.of(); networkAmounts = new CompoundTag(); networkId = ""; materialTick = 0; outOfRange = false; world = mc.level; }
        if (awaiting > 0) awaiting--;
        if (active && holding() && mc.screen == null) requestMaterials(selected);
        // When no session is shown, pending key presses are drained so they do not fire later when
        // the Builder is next held.
        if (!active || !holding() || mc.screen != null) { while (ANCHOR.consumeClick()); while (ROTATE.consumeClick()); while (MOVE.consumeClick()); while (CANCEL.consumeClick()); return; }
        // Anchor toggles, rotate steps through 0..3, move anchors the origin before opening the
        // move screen, and cancel ends the session.
        updateOrigin(); while (ANCHOR.consumeClick()) anchored = !anchored; while (ROTATE.consumeClick()) rotation = (rotation + 1) % 4; while (MOVE.consumeClick()) { anchored = true; mc.setScreen(new BuilderMoveScreen()); } while (CANCEL.consumeClick()) { active = false; anchored = false; }
    }

    /**
     * Rotation indexes Rotation.values() and turns SOUTH, so 0 faces south, 1 west, 2 north and 3
     * east.
     */
    static Direction front() { return Rotation.values()[Math.floorMod(rotation, 4)].rotate(Direction.SOUTH); }
    static Component frontLabel() { return Component.translatable("builder.engineerstoolkit.front", Component.translatable("builder.engineerstoolkit.direction." + front().getName())); }

    /**
     * Returns 0 without a player and Integer.MAX_VALUE in creative. Only stacks with no component
     * changes are counted, so renamed or otherwise altered items are left out.
     */
    static int available(Item item) { LocalPlayer player = Minecraft.getInstance().player; if (player == null) return 0; if (player.isCreative()) return Integer.MAX_VALUE; int n = 0;
        // Main inventory slots plus the offhand slot; armor slots are skipped.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) { if (slot >= Inventory.INVENTORY_SIZE && slot != Inventory.SLOT_OFFHAND) continue; var stack = player.getInventory().getItem(slot); if (stack.is(item) && stack.isComponentsPatchEmpty()) n += stack.getCount(); }
        return n; }

    static List<BlockPos> obstructions() { ClientLevel level = Minecraft.getInstance().level; if (level == null || selected == null) return List.of();
        // Positions in unloaded chunks are never reported, because their block state is not known
        // on the client.
        return selected.rotate(rotation).stream().map(p -> origin.offset(p.offset())).filter(pos -> level.hasChunkAt(pos) && !level.getBlockState(pos).isAir()).toList(); }

    public static boolean materialHudActive() {
        Minecraft mc = Minecraft.getInstance();
        return active && selected != null && holding() && mc.screen == null;
    }

    public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The HUD is skipped when hideGui is on, as well as under the same conditions
        // materialHudActive checks.
        if (!active || selected == null || !holding() || mc.screen != null || mc.options.hideGui) return;
        var g = event.getGuiGraphics();
        var lines = new java.util.ArrayList<Component>();
        lines.add(Component.translatable(anchored ? "builder.engineerstoolkit.anchored" : "builder.engineerstoolkit.following"));
        lines.add(frontLabel());
        for (var e : selected.materials().entrySet()) { int have = available(selected, e.getKey()); int need = e.getValue();
            // The infinity sign appears only for the creative MAX_VALUE marker; a line turns green
            // once the amount held reaches the amount needed.
            lines.add(Component.literal(new ItemStack(e.getKey()).getHoverName().getString() + "  " + (have == Integer.MAX_VALUE ? "∞" : have) + " / " + need).withStyle(have >= need ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        if (outOfRange) lines.add(Component.translatable("builder.engineerstoolkit.me_range").withStyle(ChatFormatting.RED));
        boolean unavailable = selected.rotate(rotation).stream().map(part -> origin.offset(part.offset()))
                .anyMatch(pos -> mc.level.isOutsideBuildHeight(pos) || !mc.level.getWorldBorder().isWithinBounds(pos) || !mc.level.hasChunkAt(pos));
        if (unavailable) lines.add(Component.translatable("builder.engineerstoolkit.preview_unavailable").withStyle(ChatFormatting.RED));
        var blocked = obstructions();
        lines.add(Component.translatable("builder.engineerstoolkit.obstructions", blocked.size()).withStyle(blocked.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED));
        // Only the first four blocking positions are listed, while the line above shows the full
        // count.
        for (var p : blocked.stream().limit(4).toList()) {
            lines.add(Component.literal(mc.level.getBlockState(p).getBlock().getName().getString() + " (" + p.getX() + ", " + p.getY() + ", " + p.getZ() + ")").withStyle(ChatFormatting.RED));
        }
        lines.add(Component.literal(ANCHOR.getTranslatedKeyMessage().getString() + ": " + Component.translatable("builder.engineerstoolkit.anchor").getString() + "  "
                + ROTATE.getTranslatedKeyMessage().getString() + ": " + Component.translatable("builder.engineerstoolkit.rotate").getString()));
        lines.add(Component.literal(MOVE.getTranslatedKeyMessage().getString() + ": " + Component.translatable("builder.engineerstoolkit.adjust_short").getString() + "  "
                + CANCEL.getTranslatedKeyMessage().getString() + ": " + Component.translatable("gui.cancel").getString()));
        GadgetFeedbackOverlay.renderLive(g, Component.translatable(selected.name()), lines, mc.player.tickCount);
    }
}
