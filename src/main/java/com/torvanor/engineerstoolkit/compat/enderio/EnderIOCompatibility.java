/*
 * Registers the Ender IO machine and conduit adapters and a high-priority listener for bank
 * display clicks, but only when the loaded Ender IO reports exactly version 8.2.12-beta. Any other
 * version logs a warning and registers nothing, and without Ender IO nothing happens.
 */
package com.torvanor.engineerstoolkit.compat.enderio;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

public final class EnderIOCompatibility {
	private EnderIOCompatibility() {
	}

	public static void registerIfLoaded() {
		ModList.get().getModContainerById("enderio").ifPresent(container -> {
			String version = container.getModInfo().getVersion().toString();
			if (version.equals("8.2.12-beta")) {
				ConfigurationAdapters.register(new EnderIOMachineAdapter());
				ConfigurationAdapters.register(new EnderIOConduitAdapter());
				NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, EnderIOGadgetInteraction::beforeBankDisplayClick);
			} else {
				LogUtils.getLogger().warn("Toolkit Ender IO integration supports 8.2.12-beta; found {}", version);
			}
		});
	}
}
