// Stand-in for Minecraft (not the game): a numeric property of a living entity.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) { }
