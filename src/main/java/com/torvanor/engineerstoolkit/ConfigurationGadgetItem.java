/*
 * Copies a block's settings into a profile stored on the held stack and pastes them onto other
 * blocks. Using it on open air opens the preset menu, or clears the stored profile when sneaking.
 * Block clicks go through useOn, which onItemUseFirst also calls so the gadget acts before the
 * block's own use handling. On the server, useOn finds a ConfigurationAdapter for the clicked spot
 * and checks access. It then copies when sneaking, or pastes after matching adapter id, revision
 * and source block. Expected failures arrive as ConfigurationException translation keys shown
 * through GadgetFeedback, and the tooltip reads back the same preset and profile data.
 */
package com.torvanor.engineerstoolkit;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapter;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;
import com.torvanor.engineerstoolkit.compat.ConfigurationException;
import com.torvanor.engineerstoolkit.compat.ConfigurationPresets;
import com.torvanor.engineerstoolkit.compat.ConfigurationProfile;
import com.torvanor.engineerstoolkit.compat.ae2.Ae2Compatibility;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class ConfigurationGadgetItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Translation key prefixes; each message or tooltip line appends a suffix such as copied or
     * empty.
     */
    private static final String MESSAGE = "message.engineerstoolkit.configuration_gadget.";
    private static final String TOOLTIP = "tooltip.engineerstoolkit.configuration_gadget.";

    public ConfigurationGadgetItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        Ae2Compatibility.appendLinkTooltip(stack, tooltipComponents);
        try {
            // The selected preset index is zero-based, so slot 0 is shown as preset 1.
            int slot = ConfigurationPresets.selected(stack);
            tooltipComponents.add(Component.translatable(TOOLTIP + "preset", slot + 1,
                    ConfigurationPresets.name(stack, slot)).withStyle(ChatFormatting.AQUA));
        } catch (ConfigurationException invalid) {
            tooltipComponents.add(Component.translatable(invalid.translationKey())
                    .withStyle(ChatFormatting.RED));
        }
        if (ConfigurationProfile.isStored(stack)) {
            try {
                ConfigurationProfile profile = ConfigurationProfile.read(stack);
                tooltipComponents.add(Component.translatable(TOOLTIP + "stored").withStyle(ChatFormatting.GOLD));
                Component source;
                // If the stored block id is not in the block registry, the raw id text is shown
                // instead of a name.
                if (BuiltInRegistries.BLOCK.containsKey(profile.block())) {
                    Block sourceBlock = BuiltInRegistries.BLOCK.get(profile.block());
                    ItemStack sourceItem = sourceBlock.asItem().getDefaultInstance();
                    // A block without an item form gives an empty default stack, so its translated
                    // description is used instead.
                    source = sourceItem.isEmpty() ? Component.translatable(sourceBlock.getDescriptionId())
                            : sourceItem.getHoverName();
                } else {
                    source = Component.literal(profile.block().toString());
                }
                tooltipComponents.add(Component.translatable(TOOLTIP + "source", source)
                        .withStyle(ChatFormatting.GRAY));
                profile.summary().forEach(line -> tooltipComponents.add(
                        Component.literal(line).withStyle(ChatFormatting.GRAY)));
            } catch (ConfigurationException exception) {
                tooltipComponents.add(Component.translatable(exception.translationKey())
                        .withStyle(ChatFormatting.RED));
            }
        } else {
            tooltipComponents.add(Component.translatable(TOOLTIP + "empty").withStyle(ChatFormatting.YELLOW));
        }
        // A blank line separates the status lines from the action hints below.
        tooltipComponents.add(Component.empty());
        for (String action : List.of("copy", "paste", "clear", "presets")) {
            tooltipComponents.add(Component.translatable(TOOLTIP + action)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Only acts when neither a block, a fluid nor an entity is targeted; otherwise it passes
        // so block clicks reach useOn.
        if (!isLookingAtEmptyAir(level, player)) {
            return InteractionResultHolder.pass(stack);
        }
        // Clearing and opening the menu happen only on the server; the client just reports
        // success.
        if (!level.isClientSide()) {
            if (player.isSpectator()) {
                return InteractionResultHolder.pass(stack);
            }
            if (player.isShiftKeyDown()) {
                // Read before clearing so the message says cleared, or reports the gadget as empty
                // if nothing was stored.
                boolean hadConfiguration = ConfigurationProfile.isStored(stack);
                ConfigurationProfile.clear(stack);
                try (GadgetFeedback feedback = GadgetFeedback.begin()) {
                    feedback.finish(player, Component.translatable(hadConfiguration
                            ? MESSAGE + "cleared" : TOOLTIP + "empty"));
                }
            } else {
                // The menu gets the hand so it can locate the gadget stack.
                player.openMenu(new SimpleMenuProvider(
                        (id, inventory, opener) -> new ConfigurationPresetMenu(id, inventory, usedHand),
                        Component.translatable("container.engineerstoolkit.configuration_presets")));
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Opens presets only in complete air so every block-face gesture remains machine copy/paste. */
    private static boolean isLookingAtEmptyAir(Level level, Player player) {
        // Fluid.ANY makes fluid surfaces count as a hit, so aiming at water never opens presets.
        if (getPlayerPOVHitResult(level, player, ClipContext.Fluid.ANY).getType() != HitResult.Type.MISS) {
            return false;
        }
        // The entity search box is the player's box stretched along the look vector and inflated
        // by 1, and reach is passed squared as a distance-squared limit, e.g. reach 3 gives 9.
        double reach = player.entityInteractionRange();
        Vec3 eyePosition = player.getEyePosition();
        Vec3 look = player.getViewVector(1F).scale(reach);
        return ProjectileUtil.getEntityHitResult(player, eyePosition, eyePosition.add(look),
                player.getBoundingBox().expandTowards(look).inflate(1D),
                entity -> !entity.isSpectator() && entity.isPickable(), reach * reach) == null;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return useOn(context);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Uses with no player, such as automated ones, are left to default handling.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Leave clicks on AE2 link targets to AE2.
        if (Ae2Compatibility.isLinkingTarget(context)) {
            return InteractionResult.PASS;
        }
        // The client claims the click without doing anything; all reading and writing of settings
        // happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        // The try-with-resources closes the feedback on every exit, including the early returns
        // and both catch paths.
        try (GadgetFeedback feedback = GadgetFeedback.begin()) {
            ConfigurationAdapter adapter = ConfigurationAdapters.find(context);
            // With no adapter, blocks without a block entity pass so normal use continues, while
            // blocks with one are reported as unsupported.
            if (adapter == null) {
                if (level.getBlockEntity(context.getClickedPos()) == null) {
                    return InteractionResult.PASS;
                }
                throw new ConfigurationException(MESSAGE + "unsupported");
            }
            // Any failed check (spectator, level protection, item use at this face, or the
            // adapter's own rule) reports denied.
            if (player.isSpectator() || !level.mayInteract(player, context.getClickedPos())
                    || !player.mayUseItemAt(context.getClickedPos(), context.getClickedFace(), stack)
                    || !adapter.mayAccess(context)) {
                throw new ConfigurationException(MESSAGE + "denied");
            }

            // The block's registry id is stored with the profile so a later paste can check it
            // with canPasteFrom.
            ResourceLocation block = BuiltInRegistries.BLOCK.getKey(
                    level.getBlockState(context.getClickedPos()).getBlock());
            if (player.isShiftKeyDown()) {
                // The summary from describe is computed once at copy time and stored in the
                // profile for tooltips and the preset screen.
                CompoundTag settings = adapter.copy(context);
                ConfigurationProfile profile = new ConfigurationProfile(
                        adapter.id(), adapter.revision(), block, settings, adapter.describe(settings));
                profile.write(stack);
                feedback.finish(player, Component.translatable(MESSAGE + "copied"));
            } else {
                // Pasting with nothing stored shows failure feedback directly and still returns
                // SUCCESS.
                if (!ConfigurationProfile.isStored(stack)) {
                    GadgetFeedback.failure(player, Component.translatable(TOOLTIP + "empty"));
                    return InteractionResult.SUCCESS;
                }
                ConfigurationProfile profile = ConfigurationProfile.read(stack);
                // Checks run in order: adapter id, exact revision, then the adapter's source-block
                // rule; only the revision check reports outdated.
                if (!profile.adapter().equals(adapter.id())) {
                    throw new ConfigurationException(MESSAGE + "mismatch");
                }
                if (profile.revision() != adapter.revision()) {
                    throw new ConfigurationException(MESSAGE + "outdated");
                }
                if (!adapter.canPasteFrom(context, profile.block())) {
                    throw new ConfigurationException(MESSAGE + "mismatch");
                }
                // The result is not used, but a ConfigurationException thrown here stops the paste
                // before pasteWithFeedback runs.
                adapter.describe(profile.settings().copy());
                // The adapter receives another copy of the settings, so changes it makes do not
                // reach the profile's own tag.
                feedback.finish(player, adapter.pasteWithFeedback(
                        context, profile.settings().copy()));
            }
        } catch (ConfigurationException exception) {
            // Expected failures show their own key; any other runtime error is logged with the
            // clicked position and shown as a generic failure.
            GadgetFeedback.failure(player, Component.translatable(exception.translationKey()));
        } catch (RuntimeException exception) {
            LOGGER.error("Configuration gadget failed at {}", context.getClickedPos(), exception);
            GadgetFeedback.failure(player, Component.translatable(MESSAGE + "failed"));
        }
        // Every server path that got this far, failures included, consumes the click.
        return InteractionResult.SUCCESS;
    }
}
