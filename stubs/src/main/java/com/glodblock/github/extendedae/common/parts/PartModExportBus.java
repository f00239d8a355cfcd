// Stand-in for ExtendedAE (com.glodblock.github.extendedae.common.parts.PartModExportBus), written for this project from the calls the mod makes; not the real code.
package com.glodblock.github.extendedae.common.parts;

import appeng.api.parts.IPartItem;
import appeng.parts.automation.IOBusPart;
import appeng.util.SettingsFrom;

import com.glodblock.github.extendedae.common.EAESingletons;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;

/** An export bus that exports what a mod-name expression selects; the expression travels as mod_express. */
public class PartModExportBus extends IOBusPart {
    private String modNameFilter = "";

    public PartModExportBus(IPartItem<?> partItem) {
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
