// Stand-in for Minecraft (not the game): a 16x16 column of the world.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
    public final int x, z;

    public ChunkAccess(int x, int z) { this.x = x; this.z = z; }
}
