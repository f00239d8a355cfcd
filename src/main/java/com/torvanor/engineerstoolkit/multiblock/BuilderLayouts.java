/*
 * Routes multiblock layout requests by kind. The AE2 and Pneumatic provider kinds are matched
 * first by id or identity, and every other id or kind falls through to MekanismLayouts and
 * MekanismBuilderProvider.
 */
package com.torvanor.engineerstoolkit.multiblock;

import net.minecraft.resources.ResourceLocation;

/** Layout bridge connecting hardwired providers to the Mekanism-compatible placer. */
final class BuilderLayouts {
    static MekanismLayouts.Kind kind(ResourceLocation id) {
        return id.equals(Ae2BuilderProvider.ID) ? Ae2BuilderProvider.KIND
                : id.equals(PneumaticBuilderProvider.ID) ? PneumaticBuilderProvider.KIND
                : MekanismLayouts.kind(id);
    }

    /**
     * A null kind, as for an id no layout knows, counts as disabled.
     */
    static boolean enabled(MekanismLayouts.Kind k) {
        return k != null && (k == Ae2BuilderProvider.KIND ? Ae2BuilderProvider.enabled()
                : k == PneumaticBuilderProvider.KIND ? PneumaticBuilderProvider.enabled() : MekanismBuilderProvider.enabled(k));
    }

    static MultiblockDefinition create(MekanismLayouts.Kind k, BuilderConfiguration c) {
        // Only the Pneumatic kind accepts valves or interfaces. A configuration with either for
        // any other kind throws IllegalArgumentException before a definition is built.
        if (k != PneumaticBuilderProvider.KIND && (!c.valves().isEmpty() || !c.interfaces().isEmpty()))
            throw new IllegalArgumentException("Unexpected chamber ports");
        return k == Ae2BuilderProvider.KIND ? Ae2BuilderProvider.create(c)
                : k == PneumaticBuilderProvider.KIND ? PneumaticBuilderProvider.create(c) : MekanismLayouts.create(k, c);
    }
}
