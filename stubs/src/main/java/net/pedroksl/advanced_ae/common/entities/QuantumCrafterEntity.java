// Stand-in for Advanced AE (net.pedroksl.advanced_ae.common.entities.QuantumCrafterEntity), written for this project from the calls the mod makes; not the real code.
package net.pedroksl.advanced_ae.common.entities;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.util.ConfigManager;
import appeng.util.SettingsFrom;
import appeng.util.inv.AppEngInternalInventory;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.pedroksl.advanced_ae.common.definitions.AAESingletons;

/**
 * Nine crafting-pattern slots, each with an enabled flag and a configuration derived from its
 * pattern when the pattern is put in: a stock amount per distinct input (0 to start) and the
 * output with a crafting maximum (0 to start). Also settings, upgrade slots and allowed output
 * sides (exported as advanced_ae:allowed_output_sides).
 */
public class QuantumCrafterEntity extends AENetworkedBlockEntity implements IUpgradeableObject, IConfigurableObject {
    public static final int PATTERN_SLOTS = 9;
    public static final int UPGRADE_SLOTS = 4;

    private final AppEngInternalInventory patterns = new AppEngInternalInventory(this::onPatternChanged, PATTERN_SLOTS);
    private final List<Boolean> enabled = new ArrayList<>(Collections.nCopies(PATTERN_SLOTS, true));
    private final List<LinkedHashMap<AEKey, Long>> inputs = new ArrayList<>(Collections.nCopies(PATTERN_SLOTS, null));
    private final List<Pair<AEKey, Long>> outputs = new ArrayList<>(Collections.nCopies(PATTERN_SLOTS, null));
    private final List<ItemStack> configuredFor = new ArrayList<>(Collections.nCopies(PATTERN_SLOTS, ItemStack.EMPTY));
    private final IUpgradeInventory upgrades;
    private final ConfigManager configManager = new ConfigManager(this::saveChanges)
            .registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE);
    private final Set<Direction> outputSides = EnumSet.allOf(Direction.class);

    public QuantumCrafterEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        patterns.setFilter((slot, stack) -> PatternDetailsHelper.decodePattern(stack, getLevel()) instanceof AECraftingPattern);
        upgrades = UpgradeInventories.forMachine(() -> Item.byBlock(getBlockState().getBlock()), UPGRADE_SLOTS,
                this::saveChanges);
    }

    public InternalInventory getPatternInventory() {
        return patterns;
    }

    /** A new configuration for the slot whenever a different pattern is put in (none when it is emptied). */
    private void onPatternChanged(int slot) {
        ItemStack stack = patterns.getStackInSlot(slot);
        if (!ItemStack.isSameItemSameComponents(stack, configuredFor.get(slot))) {
            configuredFor.set(slot, stack.copy());
            IPatternDetails details = stack.isEmpty() ? null : PatternDetailsHelper.decodePattern(stack, getLevel());
            LinkedHashMap<AEKey, Long> stock = null;
            Pair<AEKey, Long> output = null;
            if (details != null) {
                stock = new LinkedHashMap<>();
                for (GenericStack input : details.getInputs()) {
                    stock.put(input.what(), 0L);
                }
                output = details.getOutputs().length == 0 ? null : Pair.of(details.getOutputs()[0].what(), 0L);
            }
            inputs.set(slot, stock);
            outputs.set(slot, output);
        }
        saveChanges();
    }

    public List<Boolean> getEnabledPatternSlots() {
        return Collections.unmodifiableList(enabled);
    }

    public void toggleEnablePattern(int slot) {
        enabled.set(slot, !enabled.get(slot));
        saveChanges();
    }

    /** Stock amount per distinct input of the slot's pattern, or null without a pattern. */
    public LinkedHashMap<AEKey, Long> getPatternConfigInputs(int slot) {
        return inputs.get(slot);
    }

    /** The slot's output and its crafting maximum, or null without a pattern. */
    public Pair<AEKey, Long> getPatternConfigOutput(int slot) {
        return outputs.get(slot);
    }

    /** Sets the stock amount of the slot's input with that index (in pattern order). */
    public void setStockAmount(int slot, int input, long amount) {
        LinkedHashMap<AEKey, Long> stock = inputs.get(slot);
        if (stock == null || input < 0 || input >= stock.size()) {
            throw new IndexOutOfBoundsException("No input " + input + " in slot " + slot);
        }
        stock.put(new ArrayList<>(stock.keySet()).get(input), amount);
        saveChanges();
    }

    public void setMaxCrafted(int slot, long amount) {
        Pair<AEKey, Long> output = outputs.get(slot);
        if (output == null) {
            throw new IllegalStateException("No output in slot " + slot);
        }
        outputs.set(slot, Pair.of(output.getFirst(), amount));
        saveChanges();
    }

    public Set<Direction> getAllowedOutputSides() {
        return EnumSet.copyOf(outputSides);
    }

    public void setAllowedOutputSides(Set<Direction> sides) {
        outputSides.clear();
        outputSides.addAll(sides);
        saveChanges();
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public IConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    protected void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, Player player) {
        super.exportSettings(mode, builder, player);
        builder.set(AAESingletons.ALLOWED_OUTPUT_SIDES, getAllowedOutputSides());
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        super.importSettings(mode, input, player);
        Set<Direction> sides = input.get(AAESingletons.ALLOWED_OUTPUT_SIDES);
        if (sides != null) {
            setAllowedOutputSides(sides);
        }
    }
}
