// Stand-in for Minecraft (net.minecraft.util.StringRepresentable), written for this project from the calls the mod makes; not the real code.
package net.minecraft.util;

/** Something with a stable lowercase name used in saved data. */
public interface StringRepresentable {
    String getSerializedName();
}
