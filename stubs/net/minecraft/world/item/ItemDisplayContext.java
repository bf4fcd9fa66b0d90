// Stand-in for Minecraft (not the game): how an item is shown.
package net.minecraft.world.item;

public enum ItemDisplayContext { GROUND, HEAD }
