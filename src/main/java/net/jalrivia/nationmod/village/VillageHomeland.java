/*
 * Works out a box of land around a bell position, and how many POIs of one type belong to it. It
 * queries POIs of two kinds within 512 blocks of the bell. It keeps only those linked to the bell
 * through a chain of horizontal hops of at most 80 blocks, then pads the extents of that chain. If
 * nothing links, a fixed 128-block cube around the bell is used instead. Both results are cached
 * in one static map, keyed by level and bell coordinates, for 1200 ticks. invalidate drops a
 * bell's entry so the next call recomputes.
 */
package net.jalrivia.nationmod.village;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.phys.AABB;

/**
 * Computes village-owned areas from a village bell and its chained POIs.
 */
public class VillageHomeland {
    /**
     * Largest horizontal gap, inclusive, allowed between the bell and a POI, or between two
     * chained POIs, for them to join one settlement.
     */
    private static final int POI_CHAIN_RADIUS = 80;
    /**
     * POIs beyond this query radius are never seen, however far a chain could otherwise reach.
     */
    private static final int MAX_POI_SEARCH_RADIUS = 512;
    private static final int HOMELAND_PADDING = 24;
    private static final int MIN_VERTICAL_PADDING = 24;
    /**
     * 20 * 60 = 1200 ticks; a cached value is reused while fewer than this many ticks have passed
     * since it was computed.
     */
    private static final int HOMELAND_CACHE_TICKS = 20 * 60;
    /**
     * Entries leave only through invalidate, so one entry stays for every bell ever queried.
     */
    private static final Map<String, CachedHomeland> CACHE = new HashMap<>();

    public static AABB createArea(ServerLevel level, BlockPos bellPos) {
        String cacheKey = cacheKey(level, bellPos);
        long gameTime = level.m_46467_();
        // Creating the entry here lets the area and the bed count share one holder while expiring
        // separately.
        CachedHomeland cached = CACHE.computeIfAbsent(cacheKey, key -> new CachedHomeland());

        // A null area means it was never computed for this entry. For example, an area computed at
        // tick 5000 is reused through tick 6199 and recomputed at tick 6200.
        if (cached.area != null && gameTime - cached.areaGameTime < HOMELAND_CACHE_TICKS) {
            return cached.area;
        }

        AABB area = calculateArea(level, bellPos);
        cached.area = area;
        cached.areaGameTime = gameTime;
        return area;
    }

    private static AABB calculateArea(ServerLevel level, BlockPos bellPos) {
        List<BlockPos> settlementPois = findChainedVillagePois(bellPos, getVillagePoiPositions(level, bellPos));

        if (settlementPois.isEmpty()) {
            return createFallbackArea(bellPos);
        }

        // The bounds start at the bell so it stays inside the box even when all POIs lie to one
        // side.
        int minX = bellPos.m_123341_();
        int minY = bellPos.m_123342_();
        int minZ = bellPos.m_123343_();
        int maxX = bellPos.m_123341_();
        int maxY = bellPos.m_123342_();
        int maxZ = bellPos.m_123343_();

        for (BlockPos poiPos : settlementPois) {
            minX = Math.min(minX, poiPos.m_123341_());
            minY = Math.min(minY, poiPos.m_123342_());
            minZ = Math.min(minZ, poiPos.m_123343_());
            maxX = Math.max(maxX, poiPos.m_123341_());
            maxY = Math.max(maxY, poiPos.m_123342_());
            maxZ = Math.max(maxZ, poiPos.m_123343_());
        }

        // Vertically the box reaches at least 128 below and above the bell, and +1 makes the max
        // block inclusive. For example, with the bell at 64 and POIs from 60 to 70, the bottom is
        // min(36, -64) = -64 and the top is max(94, 193) = 193.
        return new AABB(
                minX - HOMELAND_PADDING,
                Math.min(minY - MIN_VERTICAL_PADDING, bellPos.m_123342_() - 128),
                minZ - HOMELAND_PADDING,
                maxX + HOMELAND_PADDING + 1,
                Math.max(maxY + MIN_VERTICAL_PADDING, bellPos.m_123342_() + 128 + 1),
                maxZ + HOMELAND_PADDING + 1
        );
    }

    public static boolean contains(ServerLevel level, VillageData.Village village, BlockPos pos) {
        // Testing the block's centre, offset by 0.5, avoids edge cases on the box's faces.
        return createArea(level, village.bellPos)
                .m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    public static int countBeds(ServerLevel level, BlockPos bellPos) {
        String cacheKey = cacheKey(level, bellPos);
        long gameTime = level.m_46467_();
        CachedHomeland cached = CACHE.computeIfAbsent(cacheKey, key -> new CachedHomeland());

        // A bedCount of -1 marks a value that has not been computed yet.
        if (cached.bedCount >= 0 && gameTime - cached.bedCountGameTime < HOMELAND_CACHE_TICKS) {
            return cached.bedCount;
        }

        int bedCount = calculateBedCount(level, bellPos);
        cached.bedCount = bedCount;
        cached.bedCountGameTime = gameTime;
        return bedCount;
    }

    public static void invalidate(ServerLevel level, BlockPos bellPos) {
        CACHE.remove(cacheKey(level, bellPos));
    }

    private static int calculateBedCount(ServerLevel level, BlockPos bellPos) {
        List<BlockPos> bedPositions = getBedPositions(level, bellPos);
        // Job sites join the chain only as bridges; only positions from the first query are
        // counted.
        List<BlockPos> allPoiPositions = new ArrayList<>(bedPositions);
        allPoiPositions.addAll(getJobSitePositions(level, bellPos));

        Set<BlockPos> chainedPoiSet = new HashSet<>(findChainedVillagePois(bellPos, allPoiPositions));
        return (int) bedPositions.stream()
                .filter(chainedPoiSet::contains)
                .count();
    }

    private static List<BlockPos> getVillagePoiPositions(ServerLevel level, BlockPos bellPos) {
        // The LinkedHashSet drops a position returned by both queries and keeps query order.
        Set<BlockPos> positions = new LinkedHashSet<>();
        positions.addAll(getBedPositions(level, bellPos));
        positions.addAll(getJobSitePositions(level, bellPos));
        return new ArrayList<>(positions);
    }

    private static List<BlockPos> getBedPositions(ServerLevel level, BlockPos bellPos) {
        return level.m_8904_()
                .m_27138_(
                        holder -> holder.m_203565_(PoiTypes.f_218060_),
                        pos -> true,
                        bellPos,
                        MAX_POI_SEARCH_RADIUS,
                        PoiManager.Occupancy.ANY
                )
                .map(BlockPos::m_7949_)
                .toList();
    }

    private static List<BlockPos> getJobSitePositions(ServerLevel level, BlockPos bellPos) {
        return level.m_8904_()
                .m_27138_(
                        holder -> holder.m_203656_(PoiTypeTags.f_215875_),
                        pos -> true,
                        bellPos,
                        MAX_POI_SEARCH_RADIUS,
                        PoiManager.Occupancy.ANY
                )
                .map(BlockPos::m_7949_)
                .toList();
    }

    private static List<BlockPos> findChainedVillagePois(BlockPos bellPos, List<BlockPos> allPois) {
        List<BlockPos> settlementPois = new ArrayList<>();
        Set<BlockPos> visitedPois = new HashSet<>();

        // Repeats passes until one adds nothing, so a POI linked only through one later in the
        // list joins on a later pass. For example, with the bell at dx 0, A at 150 and B at 70:
        // pass one skips A and adds B; pass two adds A, which is 80 from B.
        boolean changed = true;
        while (changed) {
            changed = false;

            for (BlockPos poiPos : allPois) {
                // visitedPois keeps each POI from being added twice.
                if (visitedPois.contains(poiPos)) {
                    continue;
                }

                if (isWithinHorizontalDistance(bellPos, poiPos, POI_CHAIN_RADIUS)
                        || isWithinAnyChainedPoi(poiPos, settlementPois)) {
                    settlementPois.add(poiPos);
                    visitedPois.add(poiPos);
                    changed = true;
                }
            }
        }

        return settlementPois;
    }

    private static boolean isWithinAnyChainedPoi(BlockPos poiPos, List<BlockPos> settlementPois) {
        for (BlockPos settlementPoi : settlementPois) {
            if (isWithinHorizontalDistance(settlementPoi, poiPos, POI_CHAIN_RADIUS)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isWithinHorizontalDistance(BlockPos first, BlockPos second, int radius) {
        long dx = first.m_123341_() - second.m_123341_();
        long dz = first.m_123343_() - second.m_123343_();
        // The squares are computed in long, and the <= lets a gap of exactly 80 count.
        long radiusSquared = (long) radius * radius;
        return dx * dx + dz * dz <= radiusSquared;
    }

    private static AABB createFallbackArea(BlockPos bellPos) {
        // A cube 257 blocks wide, centred on the bell.
        return new AABB(
                bellPos.m_123341_() - 128,
                bellPos.m_123342_() - 128,
                bellPos.m_123343_() - 128,
                bellPos.m_123341_() + 128 + 1,
                bellPos.m_123342_() + 128 + 1,
                bellPos.m_123343_() + 128 + 1
        );
    }

    private static String cacheKey(ServerLevel level, BlockPos bellPos) {
        // Including the level in the key keeps equal coordinates in different levels apart.
        return level.m_46472_().m_135782_()
                + ":" + bellPos.m_123341_()
                + ":" + bellPos.m_123342_()
                + ":" + bellPos.m_123343_();
    }

    private static class CachedHomeland {
        AABB area;
        long areaGameTime;
        int bedCount = -1;
        long bedCountGameTime;
    }
}
