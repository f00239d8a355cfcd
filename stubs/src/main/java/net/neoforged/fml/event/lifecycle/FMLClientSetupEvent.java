// Stand-in for FML (FMLClientSetupEvent), written for this project from the calls the mod makes; not the real code.
package net.neoforged.fml.event.lifecycle;

/** Posted on the mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
