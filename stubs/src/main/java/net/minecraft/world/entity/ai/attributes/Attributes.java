// Stand-in for Minecraft (net.minecraft.world.entity.ai.attributes.Attributes), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE =
        Holder.direct(new Attribute("attribute.name.player.block_interaction_range", 4.5));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE =
        Holder.direct(new Attribute("attribute.name.player.entity_interaction_range", 3.0));

    private Attributes() {
    }
}
