/*
 * Event posted during catalog discovery that passes each registered definition to the supplied
 * registrar until close ends the window.
 */
package com.torvanor.engineerstoolkit.multiblock;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

/** Lets listeners register Builder definitions while the catalog is being discovered. */
public final class BuilderCatalogEvent extends Event {
    private final ServerLevel level; private final Consumer<MultiblockDefinition> registrar; private boolean open = true;
    BuilderCatalogEvent(ServerLevel level, Consumer<MultiblockDefinition> registrar) { this.level = level; this.registrar = registrar; }
    public ServerLevel level() { return level; }
    /**
     * Once close has run, registering throws instead of reaching a registrar that has stopped
     * collecting.
     */
    public void register(MultiblockDefinition definition) { if (!open) throw new IllegalStateException("Discovery event finished"); registrar.accept(definition); }
    void close() { open = false; }
}
