// Stand-in for Minecraft (not the game): the block entity of a bell.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BellBlockEntity extends BlockEntity {
    public BellBlockEntity(BlockPos pos) { super(pos); }
}
