// Stand-in for Minecraft (not the game): why an entity was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType { COMMAND }
