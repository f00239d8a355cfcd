/*
 * Server and client copies of the spawn blocker's editing menu share one slot layout: a filter
 * input slot, then 27 main and 9 hotbar player slots, all shown only on the DNA tab. On the
 * server, action applies client requests to a private draft of the blocker's settings.
 * broadcastChanges sends a snapshot tag of draft, live state and limits only when it differs from
 * the last one sent. The client copy has no blocker, reads its position from the open buffer,
 * receives snapshots in clientData, and places slots through layoutClient.
 */
package com.torvanor.engineerstoolkit.spawn;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Edits a draft of a blocker's settings; confirm and apply make the draft live. The server sends a
 * snapshot of draft, live state and limits whenever they change.
 */
public final class SpawnBlockerMenu extends AbstractContainerMenu {
    /**
     * Height of the player-inventory block; together with the 32 px below it, it fixes where the
     * first inventory row sits.
     */
    private static final int INVENTORY_HEIGHT = 76;

    public BlockPos pos;
    /** Replaced by a new tag on every snapshot; the screen compares it by reference. */
    public CompoundTag clientData = new CompoundTag();
    /**
     * Null on the client copy; each server-only path checks for that before using it.
     */
    private final SpawnBlockerBlockEntity blocker;
    private final Player viewer;
    /**
     * One-slot holder for the filter, emptied back to the player in removed.
     */
    private final Container input = new SimpleContainer(1);
    /**
     * The settings being edited; the blocker's live settings change only when action calls apply.
     */
    private SpawnSettings draft;
    /**
     * Last snapshot sent; null at first, so the first broadcast always sends.
     */
    private CompoundTag sent;
    /**
     * Starts true, so every slot is active until layoutClient, the only place that changes it,
     * says otherwise.
     */
    private boolean dnaTab = true;

    /** Server side, opened on a blocker. */
    public SpawnBlockerMenu(int id, Inventory inventory, SpawnBlockerBlockEntity blocker) {
        super(SpawnContent.MENU.get(), id);
        this.blocker = blocker;
        this.viewer = inventory.player;
        this.pos = blocker.getBlockPos();
        // The draft starts as the blocker's current live settings.
        this.draft = blocker.settings();
        addSlots(inventory);
    }

    /** Client side; the buffer carries the blocker's position. */
    public SpawnBlockerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        super(SpawnContent.MENU.get(), id);
        this.blocker = null;
        this.viewer = inventory.player;
        // The buffer must begin with the block position; nothing else is read from it.
        this.pos = buffer.readBlockPos();
        addSlots(inventory);
    }

    private void addSlots(Inventory inventory) {
        // Slot 0 takes a single-mob DNA filter; the player inventory follows. All of them show only
        // on the DNA tab.
        addSlot(new Slot(input, 0, 0, 0) {
            @Override public boolean mayPlace(ItemStack stack) {
                // Accepts only filters whose bulk flag is off.
                return stack.getItem() instanceof DnaFilterItem filter && !filter.bulk();
            }
            @Override public boolean isActive() { return dnaTab; }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 fill the three main rows, for example row 1, column 0
                // is index 18; these become menu slots 1 to 27, and hotbar indices 0 to 8 follow
                // as slots 28 to 36.
                addSlot(inventorySlot(inventory, column + row * 9 + 9));
            }
        }
        for (int column = 0; column < 9; column++) addSlot(inventorySlot(inventory, column));
    }

    private Slot inventorySlot(Inventory inventory, int index) {
        return new Slot(inventory, index, 0, 0) {
            @Override public boolean isActive() { return dnaTab; }
        };
    }

    /** Panel-relative y of the DNA slot row. */
    public static int clientInputY(int imageHeight) {
        return clientInventoryY(imageHeight) - 40;
    }

    /** Panel-relative y of the first inventory row, above the 28 px footer. */
    public static int clientInventoryY(int imageHeight) {
        // For a panel 240 px high the first inventory row is at 240 − 32 − 76 = 132, and
        // clientInputY puts the DNA slot at 132 − 40 = 92.
        return imageHeight - 32 - INVENTORY_HEIGHT;
    }

    /** Places the slots for the screen's panel size and shows them only on the DNA tab. */
    public void layoutClient(int imageWidth, int imageHeight, boolean dnaTab) {
        this.dnaTab = dnaTab;
        // Centres the 162 px grid of nine 18 px columns; for a 200 px panel x is (200 − 162) / 2 +
        // 1 = 20.
        int x = (imageWidth - 162) / 2 + 1;
        int y = clientInventoryY(imageHeight);
        slots.get(0).x = x;
        slots.get(0).y = clientInputY(imageHeight);
        for (int i = 1; i < slots.size(); i++) {
            int index = i - 1;
            slots.get(i).x = x + index % 9 * 18;
            // Inventory positions 0 to 26 form three rows 18 px apart, and the hotbar from 27 on
            // sits 58 px below the first row, leaving 4 px after the third row, which ends at 54.
            slots.get(i).y = index < 27 ? y + index / 9 * 18 : y + 58;
        }
    }

    public void action(ServerPlayer player, SpawnNetwork.Action packet) {
        // Requests reaching the client copy, naming another container id, coming from a player out
        // of reach, or from one the blocker does not let edit are dropped without any reply.
        if (blocker == null || packet.menu() != containerId || !stillValid(player) || !blocker.mayEdit(player)) {
            return;
        }
        // Unparsable mob text gives a null id, which every case that needs an id checks.
        var id = ResourceLocation.tryParse(packet.mob());
        try {
            // Codes: 0 sets one listed mob, 1 sets every mob, 2 changes geometry, 3 writes DNA, 4
            // and 6 apply the draft with 4 also closing, 5 adds a library mob, 7 sets the redstone
            // mode; any other code does nothing.
            switch (packet.action()) {
                case 0 -> {
                    if (id != null && draft.mobs().containsKey(id)) draft = draft.withMob(id, packet.value());
                }
                case 1 -> draft = draft.withAll(packet.value());
                case 2 -> {
                    // Out-of-range shape ordinals are ignored rather than indexing past the enum.
                    if (packet.shape() >= 0 && packet.shape() < SpawnSettings.Shape.values().length) {
                        draft = draft.geometry(SpawnSettings.Shape.values()[packet.shape()], packet.radius(),
                                packet.bottom(), packet.top(), player.level());
                    }
                }
                case 3 -> loadDna(id);
                case 4, 6 -> {
                    blocker.apply(draft);
                    // The draft is reloaded from the blocker after applying, so it matches what
                    // the blocker now holds.
                    draft = blocker.settings();
                    if (packet.action() == 4) player.closeContainer();
                }
                case 5 -> {
                    // Adding needs direct selection enabled, an eligible library entry and the mob
                    // not listed yet.
                    if (id != null && SpawnBlockerConfig.DIRECT_SELECTION.get() && MobLibrary.eligible(id)
                            && !draft.mobs().containsKey(id)) {
                        draft = draft.withMob(id, true);
                    }
                }
                case 7 -> {
                    if (packet.shape() >= 0 && packet.shape() < SpawnSettings.Redstone.values().length) {
                        draft = draft.redstone(SpawnSettings.Redstone.values()[packet.shape()]);
                    }
                }
                default -> { }
            }
        } catch (IllegalArgumentException invalid) {
            SpawnMessages.tell(player, "too_many");
        }
        // Runs after every accepted request, so any change reaches the client as a new snapshot at
        // once.
        broadcastChanges();
    }

    /** Writes a listed, eligible mob into an empty single-mob filter in slot 0. */
    private void loadDna(ResourceLocation id) {
        ItemStack tool = input.getItem(0);
        if (id != null && draft.mobs().containsKey(id) && MobLibrary.eligible(id)
                && tool.getItem() instanceof DnaFilterItem filter && !filter.bulk()
                && DnaFilterItem.dna(tool) == null) {
            DnaFilterItem.write(tool, id);
            input.setChanged();
        }
    }

    @Override public void broadcastChanges() {
        super.broadcastChanges();
        // Only the server copy, with a blocker in a level and a server player viewing, sends
        // snapshots.
        if (blocker == null || blocker.getLevel() == null || !(viewer instanceof ServerPlayer server)) return;
        CompoundTag data = snapshot();
        // Compared by value with the last sent tag; a copy goes out so the stored tag and the
        // packet are separate objects.
        if (!data.equals(sent)) {
            sent = data;
            PacketDistributor.sendToPlayer(server, new SpawnNetwork.Snapshot(containerId, data.copy()));
        }
    }

    private CompoundTag snapshot() {
        var level = blocker.getLevel();
        SpawnSettings live = blocker.settings();
        CompoundTag data = new CompoundTag();
        data.put("draft", draft.save());
        data.put("live", live.save());
        data.putBoolean("direct", SpawnBlockerConfig.DIRECT_SELECTION.get());
        data.putInt("minY", level.getMinBuildHeight());
        // maxY is the highest buildable block, one below the build limit.
        data.putInt("maxY", level.getMaxBuildHeight() - 1);
        ListTag unavailable = new ListTag();
        // Lists draft mobs that the library does not consider eligible.
        draft.mobs().keySet().stream().filter(id -> !MobLibrary.eligible(id))
                .forEach(id -> unavailable.add(StringTag.valueOf(id.toString())));
        data.put("unavailable", unavailable);
        ListTag catalogue = new ListTag();
        if (SpawnBlockerConfig.DIRECT_SELECTION.get()) {
            // The catalogue is filled only with direct selection on; otherwise an empty list is
            // sent.
            MobLibrary.eligibleTypes().forEach(id -> catalogue.add(StringTag.valueOf(id.toString())));
        }
        data.put("catalogue", catalogue);
        // True only when the config enables blockers and the live, not the draft, redstone mode
        // accepts the block's powered state.
        data.putBoolean("active", SpawnBlockerConfig.ENABLED.get()
                && live.redstone().active(blocker.getBlockState().getValue(SpawnBlockerBlock.POWERED)));
        data.putLong("blockedTraders", blocker.blockedTraders());
        data.putLong("blockedTraderLlamas", blocker.blockedTraderLlamas());
        return data;
    }

    @Override public boolean stillValid(Player player) {
        // && binds tighter than ||: the client copy is always valid, while the server copy needs a
        // live blocker still at pos and the player within 4 blocks.
        return blocker == null || !blocker.isRemoved()
                && player.level().getBlockEntity(pos) == blocker
                && player.canInteractWithBlock(pos, 4.0);
    }

    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // The DNA slot empties into the inventory; inventory items go to the DNA slot if it takes them.
        boolean moved = index == 0 ? moveItemStackTo(stack, 1, slots.size(), true)
                : moveItemStackTo(stack, 0, 1, false);
        if (!moved) return ItemStack.EMPTY;
        // When everything moved the source slot is cleared; otherwise its reduced count is saved.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning the pre-move copy signals that something moved, while an empty return ends the
        // shift-click.
        return original;
    }

    @Override public void removed(Player player) {
        super.removed(player);
        // The filter in slot 0 goes back to the player when the menu closes.
        clearContainer(player, input);
    }
}
