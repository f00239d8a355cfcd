// Stand-in for ExtendedAE (com.glodblock.github.extendedae.common.parts.PartModStorageBus), written for this project from the calls the mod makes; not the real code.
package com.glodblock.github.extendedae.common.parts;

import appeng.api.parts.IPartItem;
import appeng.helpers.IPriorityHost;
import appeng.parts.AEBasePart;
import appeng.util.SettingsFrom;

import com.glodblock.github.extendedae.common.EAESingletons;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;

/** A storage bus that shows the items of the mods a mod-name expression selects, with a priority. */
public class PartModStorageBus extends AEBasePart implements IPriorityHost {
    private String modNameFilter = "";
    private int priority;

    public PartModStorageBus(IPartItem<?> partItem) {
        super(partItem);
    }

    public String getModNameFilter() {
        return modNameFilter;
    }

    public void setModNameFilter(String modNameFilter) {
        this.modNameFilter = modNameFilter;
        saveChanges();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
        saveChanges();
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        builder.set(EAESingletons.MOD_EXPRESS, modNameFilter);
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
        super.importSettings(mode, input, player);
        String expression = input.get(EAESingletons.MOD_EXPRESS);
        if (expression != null) {
            setModNameFilter(expression);
        }
    }
}
