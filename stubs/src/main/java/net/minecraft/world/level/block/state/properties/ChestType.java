// Stand-in for Minecraft (net.minecraft.world.level.block.state.properties.ChestType), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE("single"),
    LEFT("left"),
    RIGHT("right");

    private final String name;

    ChestType(String name) {
        this.name = name;
    }

    @Override public String getSerializedName() {
        return name;
    }
}
