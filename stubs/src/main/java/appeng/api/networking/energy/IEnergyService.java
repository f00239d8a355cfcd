// Stand-in for Applied Energistics 2 (appeng.api.networking.energy.IEnergyService), written for this project from the calls the mod makes; not the real code.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

/** A grid's stored power, in AE units. */
public interface IEnergyService {
    double getStoredPower();

    /** Takes up to the amount (only reports it for SIMULATE) and returns what was available. */
    double extractAEPower(double amount, Actionable mode);
}
