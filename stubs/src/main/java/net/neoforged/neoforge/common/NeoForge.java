// Stand-in for NeoForge (NeoForge), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Holds the game event bus; mod-bus events are refused here. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getSimpleName() + " is a mod-bus event, not a game-bus event");
        }
    }).build();

    private NeoForge() {
    }
}
