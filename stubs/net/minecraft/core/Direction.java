// Stand-in for Minecraft (not the game): the faces of a block.
package net.minecraft.core;

public enum Direction { UP }
