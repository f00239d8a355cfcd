// Stand-in for Minecraft (net.minecraft.world.level.block.state.properties.DirectionProperty), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import net.minecraft.core.Direction;

public final class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, Direction... values) {
        super(name, Direction.class, Arrays.asList(values));
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, values);
    }

    public static DirectionProperty create(String name) {
        return create(name, Direction.values());
    }
}
