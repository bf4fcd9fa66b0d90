// Stand-in for Minecraft (not the game): a potion kind.
package net.minecraft.world.item.alchemy;

public record Potion(String name) { }
