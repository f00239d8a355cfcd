// Stand-in for Minecraft (net.minecraft.world.item.TooltipFlag), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    default boolean isCreative() {
        return false;
    }
}
