// Stand-in for Minecraft (not the game): the local difficulty.
package net.minecraft.world;

public class DifficultyInstance { }
