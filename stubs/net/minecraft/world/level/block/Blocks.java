// Stand-in for Minecraft (not the game): the blocks the mod and the console use.
package net.minecraft.world.level.block;

import net.minecraft.world.entity.ai.village.poi.PoiTypes;

public class Blocks {
    public static final Block f_50016_ = new Block("air", false, 0, null);
    public static final Block f_50083_ = new Block("fire", false, 0, null);
    public static final Block f_50084_ = new Block("soul_fire", false, 0, null);
    public static final Block f_50680_ = new Block("bell", false, 5, null);
    public static final Block BED = new Block("bed", true, 0.2F, PoiTypes.HOME);
    public static final Block WORKSTATION = new Block("workstation", true, 2.5F, PoiTypes.ARMORER);
    public static final Block PLANKS = new Block("planks", true, 3, null);
    public static final Block STONE = new Block("stone", false, 6, null);

    /** The block for a name with or without the minecraft: prefix, or null. */
    public static Block byName(String name) { return Block.BY_NAME.get(name.replace("minecraft:", "")); }
}
