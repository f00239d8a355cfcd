// Stand-in for Applied Energistics 2 (appeng.api.storage.MEStorage), written for this project from the calls the mod makes; not the real code.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

/** Something that stores keyed amounts. Both methods return the amount moved (or, for SIMULATE, that would move). */
public interface MEStorage {
    long insert(AEKey what, long amount, Actionable mode, IActionSource source);

    long extract(AEKey what, long amount, Actionable mode, IActionSource source);
}
