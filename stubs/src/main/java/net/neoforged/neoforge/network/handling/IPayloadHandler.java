// Stand-in for NeoForge (IPayloadHandler), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
