// Stand-in for Minecraft (not the game): a loaded chunk with its block entities.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }
}
