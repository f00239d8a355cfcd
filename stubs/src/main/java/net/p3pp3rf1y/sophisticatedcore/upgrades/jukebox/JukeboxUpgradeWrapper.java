// Stand-in for Sophisticated Core (JukeboxUpgradeWrapper), written for this project from the calls the mod makes; not the real code.
package net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

/** Jukebox upgrade: play order and repetition. */
public class JukeboxUpgradeWrapper extends UpgradeWrapperBase {
    public enum RepeatMode {
        ALL, ONE, NO
    }

    public JukeboxUpgradeWrapper(IStorageWrapper storage, ItemStack upgrade, Consumer<ItemStack> onChanged) {
        super(storage, upgrade, onChanged);
    }

    @Override
    public boolean canBeDisabled() {
        return false;
    }

    public boolean isShuffleEnabled() {
        return bool("shuffle", false);
    }

    public void setShuffleEnabled(boolean value) {
        setBool("shuffle", value);
    }

    public RepeatMode getRepeatMode() {
        return option("repeatMode", RepeatMode.NO);
    }

    public void setRepeatMode(RepeatMode mode) {
        setOption("repeatMode", mode);
    }
}
