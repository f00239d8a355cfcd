// Stand-in for NeoForge (ClientTickEvent), written for this project from the calls the mod makes; not the real code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted after (Post) each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
