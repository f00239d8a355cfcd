// Stand-in for Pipez (de.maxhenkel.pipez.items.ModItems), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez.items;

import de.maxhenkel.pipez.Upgrade;
import java.util.function.Supplier;

/** The upgrade items, one per tier (registered by de.maxhenkel.pipez.StandIn). */
public final class ModItems {
    private static final UpgradeItem BASIC = new UpgradeItem(Upgrade.BASIC);
    private static final UpgradeItem IMPROVED = new UpgradeItem(Upgrade.IMPROVED);
    private static final UpgradeItem ADVANCED = new UpgradeItem(Upgrade.ADVANCED);
    private static final UpgradeItem ULTIMATE = new UpgradeItem(Upgrade.ULTIMATE);
    private static final UpgradeItem INFINITY = new UpgradeItem(Upgrade.INFINITY);

    public static final Supplier<UpgradeItem> BASIC_UPGRADE = () -> BASIC;
    public static final Supplier<UpgradeItem> IMPROVED_UPGRADE = () -> IMPROVED;
    public static final Supplier<UpgradeItem> ADVANCED_UPGRADE = () -> ADVANCED;
    public static final Supplier<UpgradeItem> ULTIMATE_UPGRADE = () -> ULTIMATE;
    public static final Supplier<UpgradeItem> INFINITY_UPGRADE = () -> INFINITY;

    private ModItems() {
    }
}
