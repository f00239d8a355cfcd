package com.torvanor.engineerstoolkit.compat.industrialforegoing;

import com.mojang.logging.LogUtils;
import com.torvanor.engineerstoolkit.compat.ConfigurationAdapters;

import net.neoforged.fml.ModList;

public final class IndustrialForegoingCompatibility {
	private IndustrialForegoingCompatibility() {}

	/**
	 * Compares the mod's reported version string exactly; an absent mod gives false.
	 */
	static boolean version(String mod, String expected) {
		return ModList.get().getModContainerById(mod)
				.map(container -> container.getModInfo().getVersion().toString().equals(expected))
				.orElse(false);
	}

	static boolean supportedNamespace(String namespace) {
		// && binds tighter than ||: the base namespace always passes, the souls namespace only at
		// exactly version 1.10.4.
		return namespace.equals("industrialforegoing")
				|| namespace.equals("industrialforegoingsouls")
				&& version("industrialforegoingsouls", "1.10.4");
	}

	public static void registerIfLoaded() {
		if (!ModList.get().isLoaded("industrialforegoing")) {
			return;
		}
		// Any other version of either mod logs the warning and leaves the adapter unregistered.
		if (!version("industrialforegoing", "1.21-3.6.38") || !version("titanium", "4.0.43")) {
			LogUtils.getLogger().warn("Toolkit Industrial Foregoing integration supports Industrial Foregoing 3.6.38 / Titanium 4.0.43");
			return;
		}
		ConfigurationAdapters.register(new IndustrialForegoingAdapter());
	}
}
