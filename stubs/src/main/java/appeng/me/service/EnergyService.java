// Stand-in for Applied Energistics 2 (appeng.me.service.EnergyService), written for this project from the calls the mod makes; not the real code.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergyService;

/** A grid's energy: one stored amount that extraction lowers. */
public final class EnergyService implements IEnergyService {
    private double stored;

    @Override
    public double getStoredPower() {
        return stored;
    }

    public void setStoredPower(double stored) {
        this.stored = Math.max(0, stored);
    }

    @Override
    public double extractAEPower(double amount, Actionable mode) {
        double taken = Math.min(Math.max(amount, 0), stored);
        if (mode == Actionable.MODULATE) {
            stored -= taken;
        }
        return taken;
    }
}
