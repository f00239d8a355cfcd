// Stand-in for Applied Energistics 2 (appeng.me.service.StorageService), written for this project from the calls the mod makes; not the real code.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

/** A grid's storage: one key-to-amount map without a size limit. */
public final class StorageService implements IStorageService, MEStorage {
    private final KeyCounter stored = new KeyCounter();

    @Override
    public MEStorage getInventory() {
        return this;
    }

    @Override
    public KeyCounter getCachedInventory() {
        return stored;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            stored.add(what, amount);
        }
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        long taken = Math.min(amount, stored.get(what));
        if (mode == Actionable.MODULATE) {
            stored.remove(what, taken);
        }
        return taken;
    }
}
