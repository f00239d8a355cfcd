// Stand-in for FML (IModBusEvent), written for this project from the calls the mod makes; not the real code.
package net.neoforged.fml.event;

/** Marker for events that are posted on a mod's own bus rather than NeoForge.EVENT_BUS. */
public interface IModBusEvent {
}
