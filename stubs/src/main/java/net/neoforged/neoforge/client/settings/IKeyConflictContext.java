// Stand-in for NeoForge (IKeyConflictContext), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.client.settings;

/** When a key mapping is live, and which other contexts its key may clash with. */
public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
