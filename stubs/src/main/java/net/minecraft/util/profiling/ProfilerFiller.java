// Stand-in for Minecraft (net.minecraft.util.profiling.ProfilerFiller), written for this project from the calls the mod makes; not the real code.
package net.minecraft.util.profiling;

/** Receives profiling sections; nothing is measured here. */
public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };

    default void push(String name) {
    }

    default void pop() {
    }
}
