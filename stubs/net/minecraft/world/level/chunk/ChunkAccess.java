// Stand-in for Minecraft (not the game): a 16x16 column of the world.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
