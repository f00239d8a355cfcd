// Stand-in for Minecraft (net.minecraft.world.entity.player.Player), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * A player: a 41-slot inventory, the always-open inventory menu and the open menu, a game mode,
 * a permission level, and the messages it was shown (kept in {@link #messages}).
 */
public class Player extends LivingEntity {
    /** The player entity type (not registered; players are not spawned from the registry). */
    public static final EntityType<Player> TYPE = new EntityType<>((type, level) -> new Player(level),
        MobCategory.MISC, 0.6F, 1.8F);

    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    /** Every message displayClientMessage showed, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    private final String name;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public Player(Level level) {
        this(level, UUID.randomUUID(), "Player");
    }

    public Player(Level level, UUID uuid, String name) {
        super(TYPE, level);
        setUUID(uuid);
        this.name = name;
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override public float getEyeHeight() {
        return 1.62F;
    }

    // ---- hands

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    // ---- game mode and permissions

    public GameType gameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType mode) {
        boolean changed = mode != gameMode;
        gameMode = mode;
        return changed;
    }

    @Override public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override public boolean isPickable() {
        return !isSpectator() && super.isPickable();
    }

    public boolean mayBuild() {
        return !gameMode.isBlockPlacingRestricted();
    }

    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        return mayBuild();
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    // ---- reach

    /** 4.5 blocks plus the added range of the main-hand item's modifiers. */
    public double blockInteractionRange() {
        return Attributes.BLOCK_INTERACTION_RANGE.value().getDefaultValue() + heldBonus(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public double entityInteractionRange() {
        return Attributes.ENTITY_INTERACTION_RANGE.value().getDefaultValue() + heldBonus(Attributes.ENTITY_INTERACTION_RANGE);
    }

    /** Whether the block is within block reach plus the extra distance. */
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double range = blockInteractionRange() + extra;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    private double heldBonus(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        double bonus = 0;
        ItemAttributeModifiers modifiers = getMainHandItem().getItem().getDefaultAttributeModifiers();
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.attribute().value() == attribute.value() && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE
                && (entry.slot() == EquipmentSlotGroup.MAINHAND || entry.slot() == EquipmentSlotGroup.HAND
                    || entry.slot() == EquipmentSlotGroup.ANY)) {
                bonus += entry.modifier().amount();
            }
        }
        return bonus;
    }

    // ---- messages, drops and menus

    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    @Override public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** Puts the stack into the inventory (it shrinks by what fit); true when anything fit. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack out at eye height as an item entity added to the level; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }

    /** Menus open on the server player; here nothing opens. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    /** NeoForge: opens the menu and sends the position to the client menu. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
