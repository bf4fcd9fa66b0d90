// Stand-in for Minecraft (not the game): a block kind: flammability, blast resistance, point-of-interest type.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flammability and point-of-interest type are fields here; Minecraft keeps them in fire and
 * point-of-interest tables instead.
 */
public class Block {
    static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    private final String name;
    public final boolean flammable;
    public final float resistance;
    public final PoiType poiType;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean flammable, float resistance, PoiType poiType) {
        this.name = name;
        this.flammable = flammable;
        this.resistance = resistance;
        this.poiType = poiType;
        BY_NAME.put(name, this);
    }

    public BlockState m_49966_() { return defaultState; }
    public String getName() { return name; }
    @Override public String toString() { return "minecraft:" + name; }
}
