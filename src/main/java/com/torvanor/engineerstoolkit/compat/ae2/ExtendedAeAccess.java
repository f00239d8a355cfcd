/*
 * Before settings are imported, copies a mod-express string from the map into an Extended AE mod
 * export or storage bus through setModNameFilter; maps lacking that component and other targets
 * are left untouched.
 */
package com.torvanor.engineerstoolkit.compat.ae2;

import com.glodblock.github.extendedae.common.EAESingletons;
import com.glodblock.github.extendedae.common.parts.PartModExportBus;
import com.glodblock.github.extendedae.common.parts.PartModStorageBus;

import net.minecraft.core.component.DataComponentMap;

final class ExtendedAeAccess {

    private ExtendedAeAccess() {}

    static void beforeImport(Object target, DataComponentMap settings) {
        String expression = settings.get(EAESingletons.MOD_EXPRESS);
        if (expression == null) {
            return;
        }
        if (target instanceof PartModExportBus bus) {
            bus.setModNameFilter(expression);
        }
        if (target instanceof PartModStorageBus bus) {
            bus.setModNameFilter(expression);
        }
    }
}
