// Stand-in for Minecraft (not the game): a named tag of registry values.
package net.minecraft.tags;

public record TagKey<T>(String name) { }
