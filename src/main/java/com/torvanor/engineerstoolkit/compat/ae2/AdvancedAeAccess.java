/*
 * Captures and restores the per-slot settings of a Quantum Crafter as NBT: enabled flag, stock
 * amounts and maximum crafted, for nine pattern slots. capture builds the tag and checks it with
 * validate, which enforces the exact shape. validateRecipes checks the tag against the pattern
 * stacks it will be pasted with, and apply writes each slot whose pattern still matches, then
 * saves once. An empty tag means "not a Quantum Crafter": capture returns it for other targets,
 * validate accepts it, and apply returns false without touching anything.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEKey;
import appeng.crafting.pattern.AECraftingPattern;

import com.torvanor.engineerstoolkit.compat.ConfigurationException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.pedroksl.advanced_ae.common.entities.QuantumCrafterEntity;

final class AdvancedAeAccess {
    private AdvancedAeAccess() {}

    /**
     * Returns null for any target that is not a Quantum Crafter.
     */
    static InternalInventory patterns(Object target) {
        return target instanceof QuantumCrafterEntity crafter ? crafter.getPatternInventory() : null;
    }

    static CompoundTag capture(Object target) {
        CompoundTag result = new CompoundTag();
        if (target instanceof QuantumCrafterEntity crafter) {
            ListTag slots = new ListTag();
            // Always nine slots, which is the count validate requires.
            for (int slot = 0; slot < 9; slot++) {
                CompoundTag entry = new CompoundTag();
                entry.putBoolean("Enabled", Boolean.TRUE.equals(crafter.getEnabledPatternSlots().get(slot)));
                ListTag stock = new ListTag();
                LinkedHashMap<AEKey, Long> inputs = crafter.getPatternConfigInputs(slot);
                if (inputs != null) {
                    // Only the counts are stored, in the map's iteration order, and not their
                    // keys, so apply writes them back by index and needs the same input order on
                    // the target.
                    for (long count : inputs.values()) stock.add(LongTag.valueOf(count));
                }
                entry.put("Stock", stock);
                var output = crafter.getPatternConfigOutput(slot);
                // A slot without an output stores a maximum of 0.
                entry.putLong("Maximum", output == null ? 0L : output.getSecond());
                slots.add(entry);
            }
            result.put("QuantumSlots", slots);
            // The tag is checked at capture time, so data the later paste would refuse fails
            // during the copy instead.
            validate(result);
            return result;
        }
        return result;
    }

    static void validate(CompoundTag data) {
        if (data.isEmpty()) return;
        // The root must hold only "QuantumSlots", and it must be a list of exactly nine entries.
        if (!data.getAllKeys().equals(Set.of("QuantumSlots")) || !(data.get("QuantumSlots") instanceof ListTag slots) || slots.size() != 9) {
            throw ConfigurationException.invalid();
        }
        for (Tag value : slots) {
            // Each slot needs exactly the keys Enabled, Stock and Maximum, with Enabled a byte of
            // 0 or 1, Maximum a non-negative long and Stock a list of at most nine entries.
            if (!(value instanceof CompoundTag slot)
                    || !slot.getAllKeys().equals(Set.of("Enabled", "Stock", "Maximum"))
                    || !slot.contains("Enabled", Tag.TAG_BYTE) || slot.getByte("Enabled") < 0 || slot.getByte("Enabled") > 1
                    || !slot.contains("Maximum", Tag.TAG_LONG) || slot.getLong("Maximum") < 0
                    || !(slot.get("Stock") instanceof ListTag stock) || stock.size() > 9) {
                throw ConfigurationException.invalid();
            }
            for (Tag count : stock) {
                // Every stock entry must be a non-negative LongTag; a negative count or an int tag
                // throws.
                if (!(count instanceof LongTag number) || number.getAsLong() < 0) throw ConfigurationException.invalid();
            }
        }
    }

    static boolean apply(Object target, CompoundTag data, List<ItemStack> expectedPatterns, UseOnContext context) {
        validate(data);
        if (data.isEmpty()) return false;
        if (target instanceof QuantumCrafterEntity crafter) {
            // Slots whose pattern no longer matches are skipped and reported as a partial paste.
            boolean skippedChanged = false;
            ListTag slots = data.getList("QuantumSlots", Tag.TAG_COMPOUND);
            for (int slot = 0; slot < 9; slot++) {
                ItemStack current = crafter.getPatternInventory().getStackInSlot(slot);
                ItemStack expected = slot < expectedPatterns.size() ? expectedPatterns.get(slot) : ItemStack.EMPTY;
                // A slot is skipped if one side is empty and the other is not, or if the converted
                // current pattern differs from the expected stack; for example, an expected empty
                // slot that now holds a pattern is skipped.
                if (current.isEmpty() != expected.isEmpty()
                        || !current.isEmpty() && !ItemStack.isSameItemSameComponents(
                        Ae2ItemTransfers.pattern(current, context), expected)) {
                    skippedChanged = true;
                    continue;
                }
                CompoundTag slotData = slots.getCompound(slot);
                var inputs = crafter.getPatternConfigInputs(slot);
                ListTag stock = slotData.getList("Stock", Tag.TAG_LONG);
                // The stored stock count must equal the pattern's current input count, so 2 stored
                // amounts against 3 inputs throws.
                if (stock.size() != (inputs == null ? 0 : inputs.size())) throw ConfigurationException.invalid();
                // toggleEnablePattern flips the flag, so it is called only when the current state
                // differs from the stored one.
                if (Boolean.TRUE.equals(crafter.getEnabledPatternSlots().get(slot)) != slotData.getBoolean("Enabled")) crafter.toggleEnablePattern(slot);
                for (int input = 0; input < stock.size(); input++) {
                    crafter.setStockAmount(slot, input, ((LongTag) stock.get(input)).getAsLong());
                }
                // The maximum is written only when the slot has an output; otherwise the stored
                // value is ignored.
                if (crafter.getPatternConfigOutput(slot) != null) {
                    crafter.setMaxCrafted(slot, slotData.getLong("Maximum"));
                }
            }
            // Changes are saved once, after all nine slots, including when some were skipped.
            crafter.saveChanges();
            // Returns true when at least one slot was skipped, which marks a partial paste.
            return skippedChanged;
        }
        throw ConfigurationException.invalid();
    }

    static void validateRecipes(CompoundTag data, List<ItemStack> expectedPatterns, UseOnContext context) {
        validate(data);
        ListTag slots = data.getList("QuantumSlots", Tag.TAG_COMPOUND);
        // Exactly nine expected pattern stacks are required, one per slot.
        if (expectedPatterns.size() != 9) throw ConfigurationException.invalid();
        for (int slot = 0; slot < 9; slot++) {
            CompoundTag slotData = slots.getCompound(slot);
            var pattern = expectedPatterns.get(slot).isEmpty() ? null
                    : PatternDetailsHelper.decodePattern(expectedPatterns.get(slot), context.getLevel());
            // A slot may hold only a crafting pattern; any other decoded pattern type is refused.
            if (pattern != null && !(pattern instanceof AECraftingPattern)) throw ConfigurationException.invalid();
            // The stock list must hold one entry per pattern input, for example three for a
            // three-input recipe, and an empty slot must have no stock and a maximum of 0.
            if (slotData.getList("Stock", Tag.TAG_LONG).size() != (pattern == null ? 0 : pattern.getInputs().length)
                    || pattern == null && slotData.getLong("Maximum") != 0) {
                throw ConfigurationException.invalid();
            }
        }
    }
}
