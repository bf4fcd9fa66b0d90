// Stand-in for Minecraft (not the game): the points of interest of a level.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiManager {
    public enum Occupancy { ANY }

    private final Map<BlockPos, Holder<PoiType>> pois = new LinkedHashMap<>();

    public void add(BlockPos pos, PoiType type) { pois.put(pos, PoiTypes.holder(type)); }
    public void remove(BlockPos pos) { pois.remove(pos); }

    /**
     * Ignores occupancy; Minecraft filters by it, though ANY accepts every point.
     */
    public Stream<BlockPos> m_27138_(Predicate<Holder<PoiType>> type, Predicate<BlockPos> posFilter,
                                     BlockPos centre, int radius, Occupancy occupancy) {
        return pois.entrySet().stream()
                .filter(e -> e.getKey().m_123331_(centre) <= (double) radius * radius)
                .filter(e -> type.test(e.getValue()) && posFilter.test(e.getKey()))
                .map(Map.Entry::getKey);
    }
}
