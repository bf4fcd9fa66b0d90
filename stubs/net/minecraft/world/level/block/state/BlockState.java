// Stand-in for Minecraft (not the game): the state of a block at a position.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean isFlammable(Level level, BlockPos pos, Direction face) { return block.flammable; }
    @Override public String toString() { return block.toString(); }
}
