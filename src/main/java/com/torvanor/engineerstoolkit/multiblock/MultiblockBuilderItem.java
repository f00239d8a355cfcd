/*
 * Item that opens the builder screen on the server when used while sneaking, and otherwise passes
 * uses to two replaceable client callbacks. The current selection lives in a ToolkitBuilder
 * compound inside the stack's custom data; select writes it and settings reads it back. Holding
 * the item in the main hand adds one block of interaction reach.
 */
package com.torvanor.engineerstoolkit.multiblock;

import com.torvanor.engineerstoolkit.compat.ae2.Ae2Compatibility;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class MultiblockBuilderItem extends Item {
  /**
   * Both hooks do nothing until code assigns them, and they are only invoked on the client side
   * when the player isn't sneaking.
   */
  public static Consumer<UseOnContext> clientUse = context -> {};
  public static Consumer<InteractionHand> clientAirUse = hand -> {};

  public MultiblockBuilderItem(Properties properties) {
    // The modifier adds 1.0 to block interaction range and applies only in the main hand.
    super(properties.attributes(ItemAttributeModifiers.builder().add(Attributes.BLOCK_INTERACTION_RANGE,
        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("engineerstoolkit", "builder_reach"), 1.0,
            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build()));
  }

  /**
   * Returns a copy, or an empty compound when nothing is stored, so edits to the result never
   * reach the stack.
   */
  public static CompoundTag settings(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound("ToolkitBuilder"); }

  /**
   * Replaces the whole ToolkitBuilder compound each time, so keys from an earlier selection don't
   * survive. The configuration is written only for definitions that carry one.
   */
  static void select(ItemStack stack, MultiblockDefinition definition, int rotation, boolean autoForm) {
    CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
      CompoundTag tag = new CompoundTag(); tag.putString("id", definition.id().toString());
      if (definition.configuration() != null) tag.put("configuration", definition.configuration().save());
      tag.putInt("stamp", definition.stamp()); tag.putInt("rotation", rotation); tag.putBoolean("auto_form", autoForm);
      data.put("ToolkitBuilder", tag);
    });
  }

  /**
   * Returns success on the client and consume on the server, for both branches.
   */
  @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
    if (player.isShiftKeyDown()) { if (player instanceof ServerPlayer server) BuilderNetwork.open(server, hand); }
    else if (level.isClientSide) clientAirUse.accept(hand);
    return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
  }

  @Override
  public InteractionResult useOn(UseOnContext context) {
    // Returning PASS first lets a block that Ae2Compatibility treats as a link target handle the
    // click instead.
    if (Ae2Compatibility.isLinkingTarget(context)) return InteractionResult.PASS;
    // A null player skips the sneak branch and goes straight to the client callback check.
    if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
      if (context.getPlayer() instanceof ServerPlayer player) BuilderNetwork.open(player, context.getHand());
    } else if (context.getLevel().isClientSide) clientUse.accept(context);
    return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
  }

  @Override
  public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                              TooltipFlag flag) {
    // Link information, if any, comes before the two fixed tooltip lines.
    Ae2Compatibility.appendLinkTooltip(stack, tooltip);
    tooltip.add(Component.translatable("builder.engineerstoolkit.tooltip"));
    tooltip.add(Component.translatable("builder.engineerstoolkit.controls"));
  }
}
