// Stand-in for Pipez (de.maxhenkel.pipez.GasFilter), written for this project from the calls the mod makes; not the real code.
package de.maxhenkel.pipez;

import net.minecraft.resources.ResourceLocation;

/** A filter of gas pipes. */
public class GasFilter extends Filter<GasFilter, ResourceLocation> {
    @Override
    protected GasFilter create() {
        return new GasFilter();
    }
}
