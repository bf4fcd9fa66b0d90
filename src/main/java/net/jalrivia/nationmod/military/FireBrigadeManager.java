/*
 * Runs a fire response once every 20 game ticks for each village in the current dimension whose
 * bell position is loaded. tick filters the villages, and tickVillage gathers eligible villagers
 * inside the village area in entity-id order. Each villager that passes a per-tick stagger looks
 * for the nearest fire or soul fire within reach. A villager farther than 4 blocks from the fire
 * walks toward it, and one within range throws a splash water potion and clears fire blocks in the
 * 3x3x3 cube around it. At most six villagers act per village on each pass.
 */
package net.jalrivia.nationmod.military;

import java.util.Comparator;
import java.util.List;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public final class FireBrigadeManager {
    private static final int TICK_INTERVAL = 20;
    /**
     * Horizontal half-width of the fire scan: 18 blocks each way gives a 37 by 37 footprint of
     * columns, and height is capped separately at 8 blocks above and below the villager.
     */
    private static final int FIRE_SEARCH_RADIUS = 18;
    private static final int MAX_RESPONDERS_PER_VILLAGE = 6;
    /**
     * Compared against squared block distances, so no square root is taken: a fire 3 blocks away
     * gives 9 and is in range, while one 5 blocks away gives 25 and is not.
     */
    private static final double THROW_RANGE_SQR = 16.0; // 4 blocks

    private FireBrigadeManager() {}

    public static void tick(ServerLevel level) {
        if (level.m_46467_() % TICK_INTERVAL != 0L) return;

        VillageData villageData = VillageData.get(level);
        NationData nationData = NationData.get(level);
        String dimension = level.m_46472_().m_135782_().toString();

        for (VillageData.Village village : villageData.getVillages()) {
            if (!village.dimension.equals(dimension)) continue;
            // Villages whose bell position is not loaded are skipped for this pass, so no entity
            // query or block scan is made around them.
            if (!level.m_46749_(village.bellPos)) continue;
            tickVillage(level, villageData, nationData, village);
        }
    }

    private static void tickVillage(ServerLevel level, VillageData villageData, NationData nationData, VillageData.Village village) {
        AABB area = VillageHomeland.createArea(level, village.bellPos);
        List<Villager> firefighters = level.m_6443_(Villager.class, area, v -> isResponder(villageData, nationData, village, v));
        // Sorting by entity id gives a stable order, so when more than six villagers qualify, the
        // lowest-id ones get the first chance to respond.
        firefighters.sort(Comparator.comparingInt(v -> v.m_19879_()));

        int active = 0;
        for (Villager firefighter : firefighters) {
            // The counter grows only when a villager actually responds, so stagger skips and
            // villagers with no fire in reach don't use up one of the six slots.
            if (active >= MAX_RESPONDERS_PER_VILLAGE) return;
            // Spread responders over ticks so they don't all act at once
            if (Math.floorMod(firefighter.f_19797_ + firefighter.m_19879_(), 3) != 0) continue;

            // Stagger example: tickCount 10 plus id 5 gives 15, and 15 mod 3 is 0, so the villager
            // acts. If it ticks every game tick, its sum grows by 20 between passes, and 20 mod 3
            // is 2, so it acts on one pass in three.
            BlockPos fire = findNearestFire(level, area, firefighter.m_20183_());
            if (fire == null) continue;
            respondToFire(level, firefighter, fire);
            active++;
        }
    }

    /**
     * Rejects dead villagers, guard entities, the village's mayor and general, villagers tagged as
     * guard or general, those whose stored home village differs, and any nation's king. The king
     * check walks every nation, so its cost grows with the nation count.
     */
    private static boolean isResponder(VillageData villageData, NationData nationData, VillageData.Village village, Villager villager) {
        if (!villager.m_6084_()) return false;
        if (villager instanceof NationGuardEntity) return false;
        String uuid = villager.m_20148_().toString();
        if (uuid.equals(village.mayorVillagerId)) return false;
        if (uuid.equals(village.generalVillagerId)) return false;
        if (!village.id.equals(villager.getPersistentData().m_128461_("NationModHomeVillageId"))) return false;
        if (villager.getPersistentData().m_128471_("NationModIsGuard")
                || villager.getPersistentData().m_128471_("NationModIsGeneral")) return false;
        for (NationData.Nation nation : nationData.getAllNations()) {
            if (uuid.equals(nation.kingVillagerUuid)) return false;
        }
        return true;
    }

    /**
     * Scans up to 37x37x17 = 23,273 positions, keeping only those inside the village box that are
     * loaded and burning. It returns the one with the smallest squared distance, or null. Because
     * the loops run x, then z, then y and only a strictly smaller distance replaces the best, ties
     * go to the position found first.
     */
    private static BlockPos findNearestFire(ServerLevel level, AABB villageArea, BlockPos origin) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Clamps the vertical window to the world's build limits, with the exclusive top limit
        // lowered by one; a villager at y 70 searches y 62 through 78.
        int minY = Math.max(level.m_141937_(), origin.m_123342_() - 8);
        int maxY = Math.min(level.m_151558_() - 1, origin.m_123342_() + 8);

        for (int x = origin.m_123341_() - FIRE_SEARCH_RADIUS; x <= origin.m_123341_() + FIRE_SEARCH_RADIUS; x++) {
            for (int z = origin.m_123343_() - FIRE_SEARCH_RADIUS; z <= origin.m_123343_() + FIRE_SEARCH_RADIUS; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Testing the block centre keeps out positions whose cube only partly overlaps
                    // the village box.
                    if (!villageArea.m_82393_(x + 0.5, y + 0.5, z + 0.5)) continue;
                    if (!level.m_46749_(pos) || !isFire(level, pos)) continue;
                    double distance = pos.m_123331_(origin);
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = pos.m_7949_();
                    }
                }
            }
        }
        return nearest;
    }

    private static void respondToFire(ServerLevel level, Villager firefighter, BlockPos fire) {
        firefighter.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        firefighter.m_21563_().m_24946_(fire.m_123341_() + 0.5, fire.m_123342_() + 0.5, fire.m_123343_() + 0.5);

        // Beyond 4 blocks the villager only walks. A new path is requested only once navigation is
        // done, so a running path isn't replaced on every pass, and the throw waits for a later
        // pass within range.
        if (firefighter.m_20183_().m_123331_(fire) > THROW_RANGE_SQR) {
            if (firefighter.m_21573_().m_26571_()) {
                firefighter.m_21573_().m_26519_(fire.m_123341_() + 0.5, fire.m_123342_(), fire.m_123343_() + 0.5, 0.65);
            }
            return;
        }

        throwWaterPotion(level, firefighter, fire);
        // Fire blocks are also removed directly, so the cluster goes out whether or not the thrown
        // potion lands on it.
        extinguishCluster(level, fire);
    }

    private static void throwWaterPotion(ServerLevel level, Villager firefighter, BlockPos fire) {
        ThrownPotion potion = new ThrownPotion(level, firefighter);
        ItemStack stack = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43599_);
        potion.m_37446_(stack);
        double dx = fire.m_123341_() + 0.5 - firefighter.m_20185_();
        double dy = fire.m_123342_() + 0.5 - firefighter.m_20188_();
        double dz = fire.m_123343_() + 0.5 - firefighter.m_20189_();
        // Aims from eye height to the fire block's centre, raised by 0.2. A speed of 0.7 with an
        // inaccuracy of 6.0 gives a slow, scattered throw.
        potion.m_6686_(dx, dy + 0.2, dz, 0.7F, 6.0F);
        level.m_7967_(potion);
    }

    private static void extinguishCluster(ServerLevel level, BlockPos center) {
        // Covers the fire and its 26 neighbours, 27 positions in all, and leaves unloaded
        // positions untouched.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
            if (level.m_46749_(pos) && isFire(level, pos)) {
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
            }
        }
    }

    private static boolean isFire(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50083_) || level.m_8055_(pos).m_60713_(Blocks.f_50084_);
    }
}
