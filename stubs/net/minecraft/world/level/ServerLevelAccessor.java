// Stand-in for Minecraft (not the game): access to a server world during spawning.
package net.minecraft.world.level;

public interface ServerLevelAccessor { }
