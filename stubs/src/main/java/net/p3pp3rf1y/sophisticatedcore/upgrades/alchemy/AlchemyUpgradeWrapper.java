// Stand-in for Sophisticated Core (AlchemyUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.alchemy;

import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Alchemy upgrade: potion slots, each with a condition and a value, and effect match options. */
public class AlchemyUpgradeWrapper extends UpgradeWrapperBase {
    public enum EntityMatch {
        SELF, ALLIES, ANY
    }

    private final FilterLogic potions;

    public AlchemyUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged, int slots) {
        super(storage, upgrade, onChanged);
        potions = new FilterLogic(upgrade, onChanged, slots, "potions");
    }

    public FilterLogic.ObservableFilterItemStackHandler getFilterHandler() {
        return potions.getFilterHandler();
    }

    /** Potion items (by registry name) are what the slots take. */
    public boolean isValidAlchemyItem(ItemStack stack) {
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().endsWith("potion");
    }

    public AlchemyCondition getCondition(int slot) {
        return option("condition" + slot, AlchemyCondition.ALWAYS);
    }

    public float getValue(int slot) {
        return read().getFloat("value" + slot);
    }

    public void setConditionValue(int slot, AlchemyCondition condition, float value) {
        write(data -> {
            data.putString("condition" + slot, condition.name());
            data.putFloat("value" + slot, value);
        });
    }

    public boolean shouldMatchAllEffects() {
        return bool("matchAllEffects", false);
    }

    public void setMatchAllEffects(boolean value) {
        setBool("matchAllEffects", value);
    }

    public boolean shouldMatchEffectDuration() {
        return bool("matchEffectDuration", false);
    }

    public void setMatchEffectDuration(boolean value) {
        setBool("matchEffectDuration", value);
    }

    public boolean shouldMatchEffectAmplifier() {
        return bool("matchEffectAmplifier", false);
    }

    public void setMatchEffectAmplifier(boolean value) {
        setBool("matchEffectAmplifier", value);
    }

    public EntityMatch getEntityMatch() {
        return option("entityMatch", EntityMatch.SELF);
    }

    public void setEntityMatch(EntityMatch value) {
        setOption("entityMatch", value);
    }
}
