// Stand-in for Minecraft (net.minecraft.world.entity.EquipmentSlotGroup), written for this project from the calls the mod makes; not the real code.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    OFFHAND,
    HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    ARMOR,
    BODY
}
