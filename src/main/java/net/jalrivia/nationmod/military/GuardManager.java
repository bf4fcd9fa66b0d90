/*
 * Keeps each village supplied with guards and pays for them. tickRecruitment tops a village up
 * toward three guards, at most one recruit per call. recruitAsGuard turns a chosen villager into a
 * guard entity, spends emeralds from village storage, raises the stored guard count and tries to
 * claim a golem through GolemManager. The stored guardCount covers guards in unloaded chunks, so
 * counting and upkeep use it alongside the loaded count. processDailyUpkeep charges each guard
 * emeralds from its village and iron from its nation's capital.
 */
package net.jalrivia.nationmod.military;

import java.util.List;
import java.util.UUID;

import net.jalrivia.nationmod.command.NationDebugCommand;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.registry.ModEntityTypes;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.jalrivia.nationmod.village.VillagePopulationManager;
import net.jalrivia.nationmod.village.VillageProductionQueue;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public class GuardManager {
    public static final int MIN_GUARDS = 3;
    public static final int MAX_GUARD_PCT = 25; // max 25% of population

    public static final int RECRUIT_EMERALD_COST = 2;   // emeralds to recruit one villager as a guard
    public static final int DAILY_EMERALD_UPKEEP = 2;   // emeralds consumed per guard per daily upkeep
    public static final int DAILY_IRON_UPKEEP = 1;       // iron consumed from capital per guard per daily upkeep

    public static void tickRecruitment(ServerLevel level, VillageData data, NationData nd, VillageData.Village village) {
        // The stored count is only raised to the loaded count here, never lowered.
        int loadedGuards = countLoadedGuards(level, village);
        if (loadedGuards > village.guardCount) {
            data.setGuardCount(village, loadedGuards);
        }
        int currentGuards = Math.max(village.guardCount, loadedGuards);
        if (currentGuards >= MIN_GUARDS) return;
        if (village.unrestScore >= 2) return; // too unstable to recruit

        int pop = village.population;
        // The cap is a quarter of the population with a floor of three: population 20 gives 5, and
        // population 8 gives 2, so the cap is 3.
        int cap = Math.max(MIN_GUARDS, pop * MAX_GUARD_PCT / 100);
        if (currentGuards >= cap) return; // soft cap reached

        if (!canAffordRecruitment(village)) return; // not enough emeralds

        // Find an eligible villager to recruit
        AABB area = VillageHomeland.createArea(level, village.bellPos);
        // Eligible villagers are alive, inside the homeland area and tagged with this village as
        // home. They must not be guard entities, the mayor, the general or already flagged as
        // guards.
        List<Villager> candidates = level.m_6443_(Villager.class, area, v ->
            v.m_6084_()
            && !(v instanceof NationGuardEntity)
            && v.getPersistentData().m_128461_("NationModHomeVillageId").equals(village.id)
            && !v.getPersistentData().m_128471_("NationModIsMayor")
            && !v.m_20148_().toString().equals(village.generalVillagerId)
            && !v.getPersistentData().m_128471_("NationModIsGuard")
        );

        if (candidates.isEmpty()) return;

        // One candidate is drawn uniformly at random, so at most one guard is recruited per call.
        Villager chosen = candidates.get(level.m_213780_().m_188503_(candidates.size()));
        recruitAsGuard(level, data, nd, village, chosen);
    }

    public static boolean recruitAsGuard(ServerLevel level, VillageData data, NationData nd, VillageData.Village village, Villager villager) {
        // Unrest and funds are checked again because any villager can be passed in directly. The
        // guard entity is created before emeralds are taken, so a failed creation costs nothing.
        if (village.unrestScore >= 2 || !canAffordRecruitment(village)) return false;

        NationGuardEntity guard = ModEntityTypes.NATION_GUARD.get().m_20615_(level);
        if (guard == null) return false;

        VillageProductionQueue.consumeItem(village.storage, Items.f_42616_, RECRUIT_EMERALD_COST);

        // The villager's profession is replaced and it is flagged as a guard, which also keeps it
        // out of tickRecruitment's candidate filter.
        villager.m_34375_(villager.m_7141_().m_35565_(VillagerProfession.f_35585_));
        villager.getPersistentData().m_128379_("NationModIsGuard", true);
        // The guard takes the villager's position and yaw with level pitch, and inherits its name,
        // which is created first if the villager has none.
        guard.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(), 0.0F);
        String villagerName = VillagePopulationManager.ensureVillagerHasVisibleName(villager);
        VillagePopulationManager.setVillagerName(guard, villagerName);
        guard.setGuardVillageId(village.id);
        guard.getPersistentData().m_128359_("NationModHomeVillageId", village.id);
        String nationName = nd.getNationNameForVillage(village.id);
        guard.setGuardNationName(nationName);
        guard.setGuardGeneralId(village.generalVillagerId);
        // The general name is empty when the general is unknown or not loaded.
        String generalName = findGeneralName(level, village);
        guard.setGuardGeneralName(generalName);
        guard.applyGuardName(nationName, villagerName, generalName);
        guard.equipGuard();
        villager.m_146870_();
        level.m_47205_(guard);
        // The golem result is ignored, so the guard is counted even when no golem joins.
        GolemManager.recruitNearestGolem(level, village);
        data.setGuardCount(village, village.guardCount + 1);

        // The count in this log line already includes the new guard.
        NationDebugCommand.log(level, village.name + " recruited guard for " + RECRUIT_EMERALD_COST + " emeralds (total: " + village.guardCount + ")");
        return true;
    }

    public static boolean canAffordRecruitment(VillageData.Village village) {
        return VillageProductionQueue.countItem(village.storage, Items.f_42616_) >= RECRUIT_EMERALD_COST;
    }

    /**
     * Each guard costs:
     * - DAILY_EMERALD_UPKEEP emeralds drawn from their home village's own storage.
     * - DAILY_IRON_UPKEEP iron drawn from the capital village's storage.
     * Every unpaid loaded guard takes 2 punishment damage, and every unpaid guard
     * reduces army morale by 1.
     * Handles both currently-loaded guard entities and the stored guardCount (for
     * chunk-unloaded guards).
     */
    public static void processDailyUpkeep(ServerLevel level, VillageData data, NationData nations,
                                          VillageData.Village village) {
        // Iron comes from the capital. Independent villages, unknown nations and missing capitals
        // fall back to the village itself, so both costs then draw on one storage.
        VillageData.Village capital = getCapitalVillage(data, nations, village);
        if (capital == null) capital = village;

        int accountedGuards = 0;
        // Loaded guards are paid one by one in entity order, so once stock runs out the later ones
        // go unpaid. A paid guard loses its unpaid flag. An unpaid one is flagged and damaged, and
        // its nation loses one point of morale.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof NationGuardEntity guard)) continue;
            if (!guard.m_6084_() || !village.id.equals(guard.getGuardVillageId())) continue;
            accountedGuards++;
            boolean paid = tryPayDailyUpkeep(village, capital);
            if (paid) {
                guard.getPersistentData().m_128473_("NationModUnpaidGuard");
            } else {
                guard.getPersistentData().m_128379_("NationModUnpaidGuard", true);
                guard.m_6469_(level.m_269111_().m_269064_(), 2.0F);
                if (!village.nationId.isEmpty()) {
                    nations.adjustArmyMorale(village.nationId, -1);
                }
            }
        }

        // Guards beyond the loaded ones are paid from the same stock without damage. Example: a
        // stored count of 5 with 2 loaded gives 3 more payments; with 6 loaded, none.
        int storedGuardCount = Math.max(0, village.guardCount);
        for (int i = accountedGuards; i < storedGuardCount; i++) {
            boolean paid = tryPayDailyUpkeep(village, capital);
            if (!paid && !village.nationId.isEmpty()) {
                nations.adjustArmyMorale(village.nationId, -1);
            }
        }

        // Marks the village data dirty so the storage changes are saved.
        data.m_77762_();
    }

    private static boolean tryPayDailyUpkeep(VillageData.Village village, VillageData.Village capital) {
        // Both stocks are checked before either is consumed, so a guard is never half paid: 3
        // emeralds with no capital iron takes nothing.
        boolean hasEmeralds = VillageProductionQueue.countItem(village.storage, Items.f_42616_)
                >= DAILY_EMERALD_UPKEEP;
        boolean hasIron = VillageProductionQueue.countItem(capital.storage, Items.f_42416_)
                >= DAILY_IRON_UPKEEP;
        if (!hasEmeralds || !hasIron) return false;
        VillageProductionQueue.consumeItem(village.storage, Items.f_42616_, DAILY_EMERALD_UPKEEP);
        VillageProductionQueue.consumeItem(capital.storage, Items.f_42416_, DAILY_IRON_UPKEEP);
        return true;
    }

    private static VillageData.Village getCapitalVillage(VillageData data, NationData nations,
                                                         VillageData.Village village) {
        if (village.nationId == null || village.nationId.isEmpty()) return village;
        NationData.Nation nation = nations.getNationById(village.nationId);
        return nation == null ? village : data.getVillageById(nation.capitalVillageId);
    }

    private static String findGeneralName(ServerLevel level, VillageData.Village village) {
        // Returns an empty name when the id is blank, is not a valid UUID (the parse error is
        // caught), or resolves to something other than a loaded villager.
        if (village.generalVillagerId == null || village.generalVillagerId.isEmpty()) return "";
        try {
            UUID uuid = UUID.fromString(village.generalVillagerId);
            if (!(level.m_8791_(uuid) instanceof Villager general)) return "";
            return VillagePopulationManager.ensureVillagerHasVisibleName(general);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Count loaded guard entities belonging to this village. */
    public static int countLoadedGuards(ServerLevel level, VillageData.Village village) {
        int count = 0;
        // Scans every loaded entity in the level; dead guards are not counted.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof NationGuardEntity guard)) continue;
            if (!guard.m_6084_()) continue;
            if (village.id.equals(guard.getGuardVillageId())) count++;
        }
        return count;
    }

    /**
     * Total guards known to exist for this village: max of stored guardCount and
     * loaded entity count.
     */
    public static int countKnownGuards(ServerLevel level, VillageData.Village village) {
        return Math.max(village.guardCount, countLoadedGuards(level, village));
    }

    /** Recall all loaded guards of this village to their home. */
    public static void orderAllGuardsHome(ServerLevel level, VillageData.Village village) {
        // Searches the homeland area grown by 256 blocks, so guards outside it or in unloaded
        // chunks are not recalled.
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(256.0);
        List<NationGuardEntity> guards = level.m_6443_(NationGuardEntity.class, area,
                guard -> guard.m_6084_() && guard.getGuardVillageId().equals(village.id));
        for (NationGuardEntity g : guards) g.setReturningHome(true);
    }
}
