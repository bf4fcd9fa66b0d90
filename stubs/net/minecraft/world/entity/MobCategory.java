// Stand-in for Minecraft (not the game): the spawn category of an entity kind.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
