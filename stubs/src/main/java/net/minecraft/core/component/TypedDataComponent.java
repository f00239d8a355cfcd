// Stand-in for Minecraft (net.minecraft.core.component.TypedDataComponent), written for this project from the calls the mod makes; not the real code.
package net.minecraft.core.component;

/** One entry of a component map: a type and its value. */
public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
}
