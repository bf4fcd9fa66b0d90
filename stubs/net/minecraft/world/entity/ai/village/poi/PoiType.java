// Stand-in for Minecraft (not the game): a point-of-interest kind (bed, job site).
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(String name) { }
