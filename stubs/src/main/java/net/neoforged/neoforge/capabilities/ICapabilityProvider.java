// Stand-in for NeoForge (ICapabilityProvider), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
