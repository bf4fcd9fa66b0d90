// Stand-in for Minecraft (not the game): a mob's memories.
package net.minecraft.world.entity.ai;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain {
    public void m_21936_(MemoryModuleType<?> type) { }
}
