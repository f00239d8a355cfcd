// Stand-in for Minecraft (net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

/** How a template is turned when its blocks are read out: a rotation around a pivot. */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;

    public StructurePlaceSettings setRotation(Rotation value) {
        rotation = value;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public StructurePlaceSettings setRotationPivot(BlockPos value) {
        rotationPivot = value;
        return this;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }
}
