/*
 * Contract an adapter implements for one kind of block: supports picks the blocks it handles, copy
 * captures their settings as a tag, paste applies a tag back, and describe turns a tag into
 * readable lines. By default access is open to all and a paste is accepted only onto the block
 * type it was copied from.
 */
package com.torvanor.engineerstoolkit.compat;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.context.UseOnContext;

/** A versioned way to read, validate, apply, and describe one block's settings. */
public interface ConfigurationAdapter {
    ResourceLocation id();

    default int revision() {
        return 1;
    }

    boolean supports(UseOnContext context);

    default boolean mayAccess(UseOnContext context) {
        return true;
    }

    default boolean canPasteFrom(UseOnContext context, ResourceLocation sourceBlock) {
        return sourceBlock.equals(BuiltInRegistries.BLOCK.getKey(
                context.getLevel().getBlockState(context.getClickedPos()).getBlock()));
    }

    CompoundTag copy(UseOnContext context) throws ConfigurationException;

    void paste(UseOnContext context, CompoundTag settings) throws ConfigurationException;

    /**
     * Override to return a custom result message; the default returns the generic pasted message
     * only after paste returns without throwing.
     */
    default Component pasteWithFeedback(UseOnContext context, CompoundTag settings) throws ConfigurationException {
        paste(context, settings);
        return Component.translatable("message.engineerstoolkit.configuration_gadget.pasted");
    }

    List<String> describe(CompoundTag settings);
}
