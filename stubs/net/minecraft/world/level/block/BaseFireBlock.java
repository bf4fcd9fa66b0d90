// Stand-in for Minecraft (not the game): fire placement.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock {
    public static BlockState m_49245_(Level level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }
}
