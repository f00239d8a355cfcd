// Stand-in for Minecraft (net.minecraft.world.entity.ai.attributes.Attribute), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity.ai.attributes;

/** A named numeric entity property with a default value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override public String toString() {
        return descriptionId;
    }
}
