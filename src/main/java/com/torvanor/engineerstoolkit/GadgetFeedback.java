/*
 * Collects problems raised during one gadget action and reports them to the player when it ends.
 * begin() pushes a new collector onto a per-thread chain, remembering the one it replaces. The
 * static helpers write into the innermost collector, finish sends the result, and close() restores
 * the previous collector. Collectors must be closed in reverse order of begin, as
 * try-with-resources does, or the chain is restored wrongly.
 */
package com.torvanor.engineerstoolkit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Per-thread collector for issues raised during a gadget action, reported to the player when it finishes. */
public final class GadgetFeedback implements AutoCloseable {
    /**
     * Prefix for every translation key this class and the overlay build, such as the "missing",
     * "blocked" and "title" keys.
     */
    public static final String TEXT = "feedback.engineerstoolkit.";
    private static final ThreadLocal<GadgetFeedback> CURRENT = new ThreadLocal<>();

    private final GadgetFeedback previous;
    private final List<Component> issues = new ArrayList<>();

    /**
     * Pushing happens in the constructor, so every collector becomes current as soon as it exists.
     */
    private GadgetFeedback() {
        previous = CURRENT.get();
        CURRENT.set(this);
    }

    public static GadgetFeedback begin() {
        return new GadgetFeedback();
    }

    /** Records an issue on the active collector, if any, skipping duplicates and stopping at the payload's cap. */
    public static void issue(Component message) {
        var current = CURRENT.get();
        if (current != null && current.issues.size() < GadgetFeedbackPayload.MAX_ISSUES && !current.issues.contains(message))
            current.issues.add(message.copy());
    }

    public static void missing(ItemStack stack) {
        issue(Component.translatable(TEXT + "missing", stack.getHoverName()));
    }

    public static void blocked(ItemStack stack, String reasonKey) {
        issue(Component.translatable(TEXT + "blocked", stack.getHoverName(),
                Component.translatable(TEXT + reasonKey)));
    }

    /**
     * Each component is copied, so callers cannot change the stored issues.
     */
    public List<Component> issues() { return issues.stream().<Component>map(Component::copy).toList(); }

    /** Sends the collected issues, or an empty report and the success message when there are none. */
    public void finish(Player player, Component success) {
        if (issues.isEmpty()) {
            send(player, List.of());
            player.displayClientMessage(success, true);
        } else {
            player.displayClientMessage(Component.empty(), true);
            send(player, issues);
        }
    }

    /**
     * This needs no collector; it blanks the action bar and sends one message as the whole report.
     */
    public static void failure(Player player, Component message) {
        player.displayClientMessage(Component.empty(), true);
        send(player, List.of(message));
    }

    private static void send(Player player, List<Component> issues) {
        // Only server players get a packet; on the client side nothing is sent.
        if (player instanceof ServerPlayer serverPlayer)
            PacketDistributor.sendToPlayer(serverPlayer, new GadgetFeedbackPayload(issues));
    }

    @Override public void close() {
        // Removing the entry when there is no outer collector leaves no value behind in the
        // thread.
        if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
    }
}
