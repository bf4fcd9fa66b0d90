// Stand-in for Minecraft (not the game): the hand used.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
