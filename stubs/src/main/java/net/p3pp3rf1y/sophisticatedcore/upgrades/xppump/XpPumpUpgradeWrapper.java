// Stand-in for Sophisticated Core (XpPumpUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.xppump;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Experience pump upgrade: direction, the level to keep the player at, and step sizes. */
public class XpPumpUpgradeWrapper extends UpgradeWrapperBase {
    public enum AutomationDirection {
        INPUT, OUTPUT, OFF
    }

    public XpPumpUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
    }

    public AutomationDirection getDirection() {
        return option("direction", AutomationDirection.INPUT);
    }

    public void setDirection(AutomationDirection direction) {
        setOption("direction", direction);
    }

    public int getLevel() {
        return number("level", 10);
    }

    public void setLevel(int level) {
        setNumber("level", level);
    }

    public int getLevelsToStore() {
        return number("levelsToStore", 1);
    }

    public void setLevelsToStore(int levels) {
        setNumber("levelsToStore", levels);
    }

    public int getLevelsToTake() {
        return number("levelsToTake", 1);
    }

    public void setLevelsToTake(int levels) {
        setNumber("levelsToTake", levels);
    }

    public boolean shouldMendItems() {
        return bool("mendItems", true);
    }

    public void setMendItems(boolean value) {
        setBool("mendItems", value);
    }
}
