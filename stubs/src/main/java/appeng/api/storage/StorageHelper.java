// Stand-in for Applied Energistics 2 (appeng.api.storage.StorageHelper), written for this project from the calls the mod makes; not the real code.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {}

    /** Energy, in AE, that moving one unit costs in the stand-in. */
    public static final double POWER_PER_UNIT = 1.0;

    /**
     * Extracts what both the storage holds and the energy pays for, and returns that amount. With
     * MODULATE the items and the energy are really taken.
     */
    public static long poweredExtraction(IEnergyService energy, MEStorage storage, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        long available = storage.extract(what, amount, Actionable.SIMULATE, source);
        long affordable = (long) Math.floor(energy.extractAEPower(available * POWER_PER_UNIT, Actionable.SIMULATE)
                / POWER_PER_UNIT);
        long granted = Math.min(available, affordable);
        if (granted <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(granted, 0);
        }
        long extracted = storage.extract(what, granted, Actionable.MODULATE, source);
        energy.extractAEPower(extracted * POWER_PER_UNIT, Actionable.MODULATE);
        return extracted;
    }
}
