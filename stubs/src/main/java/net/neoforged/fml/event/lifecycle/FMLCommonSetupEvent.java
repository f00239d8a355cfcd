// Stand-in for FML (FMLCommonSetupEvent), written for this project from the calls the mod makes; not the real code.
package net.neoforged.fml.event.lifecycle;

/** Posted on the mod bus once registration is done, on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
