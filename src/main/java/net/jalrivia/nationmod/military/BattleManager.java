/*
 * Runs battles between villages whose nations are at war, driven by tick on every tenth game tick.
 * Each pass collects the living guards in the level, opens a battle when two guards from warring
 * villages come within 64 blocks, then advances every open battle. Advancing a battle tags guards
 * with its id, starts a retreat when a side's average health falls to 5, and ends in a rout once a
 * pursuing enemy guard reaches the retreating side's fallback point. Battles live in NationData,
 * and completed ones stay for 200 ticks before removal. Every hundredth tick villages are checked
 * for surrender by force ratio, and onPeaceDeclared clears battles and guard orders for a nation
 * pair.
 */
package net.jalrivia.nationmod.military;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalrivia.nationmod.command.NationDebugCommand;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.AABB;

public final class BattleManager {
    /**
     * Kept squared so they compare directly with squared distances: contact happens within 64
     * blocks, and a fallback point is captured within 12.
     */
    private static final double CONTACT_RANGE_SQR = 64.0 * 64.0;
    private static final double RETREAT_POINT_CAPTURE_RANGE_SQR = 12.0 * 12.0;
    /**
     * A side retreats when its average health is at or below this value, not when any one guard is
     * low.
     */
    private static final float ARMY_RETREAT_HEALTH = 5.0F;
    private static final int VICTORY_MORALE_GAIN = 20;
    private static final int DEFEAT_MORALE_LOSS = 20;
    /**
     * Counted in game ticks from completion; because tick runs only every 10 ticks, removal
     * happens on the first pass at or after this age.
     */
    private static final long COMPLETED_BATTLE_LIFETIME = 200L;

    private BattleManager() {
    }

    /**
     * Detection runs before updating, so a battle created in this pass is advanced in the same
     * pass. The 100-tick surrender check is a multiple of 10, so the early return never skips it.
     */
    public static void tick(ServerLevel level) {
        if (level.m_46467_() % 10L != 0L) {
            return;
        }

        List<NationGuardEntity> guards = loadedGuards(level);
        detectNewBattles(level, guards);
        updateBattles(level, guards);
        if (level.m_46467_() % 100L == 0L) {
            checkVillageSurrenders(level);
        }
    }

    /**
     * The guard's stored id is trusted only while it names an existing, unfinished battle.
     * Otherwise the village's active battle is looked up and written back, or an empty id when
     * there is none, so finished battles are cleared lazily.
     */
    public static NationData.Battle getBattleForGuard(ServerLevel level, NationGuardEntity guard) {
        NationData data = NationData.get(level);
        String battleId = guard.getBattleId();
        NationData.Battle battle = battleId.isEmpty() ? null : data.getBattle(battleId);
        if (battle == null || battle.complete) {
            battle = data.getActiveBattleForVillage(guard.getGuardVillageId());
            guard.setBattleId(battle == null ? "" : battle.id);
        }
        return battle;
    }

    /**
     * The own side's retreat takes priority: retreating guards head for their own fallback point.
     * If instead the enemy is retreating and this side chose to pursue, guards head for the
     * enemy's fallback point. Otherwise they go to the battle point, and null means no battle.
     */
    public static BlockPos getBattleMovementTarget(ServerLevel level, NationGuardEntity guard) {
        NationData.Battle battle = getBattleForGuard(level, guard);
        if (battle == null) {
            return null;
        }

        String villageId = guard.getGuardVillageId();
        NationData.BattleState ownState = battle.stateFor(villageId);
        NationData.BattleState enemyState = battle.stateFor(battle.enemyVillageId(villageId));
        if (ownState == NationData.BattleState.RETREATING) {
            return battle.retreatPointFor(villageId);
        }
        if (enemyState == NationData.BattleState.RETREATING && battle.isPursuing(villageId)) {
            return battle.enemyRetreatPointFor(villageId);
        }
        return battle.battlePoint;
    }

    /**
     * Only an ACTIVE side can retreat, so the repeated calls from updateBattles while health stays
     * low return false after the first. The enemy's decision to pursue is made once, at the moment
     * of retreat.
     */
    public static boolean requestRetreat(ServerLevel level, String villageId) {
        NationData data = NationData.get(level);
        NationData.Battle battle = data.getActiveBattleForVillage(villageId);
        if (battle == null || battle.stateFor(villageId) != NationData.BattleState.ACTIVE) {
            return false;
        }

        battle.setStateFor(villageId, NationData.BattleState.RETREATING);
        String enemyVillageId = battle.enemyVillageId(villageId);
        battle.setPursuing(enemyVillageId, shouldPursue(level, enemyVillageId, villageId));
        data.m_77762_();
        NationDebugCommand.log(level, villageName(level, villageId)
                + " retreated to its fallback line at " + formatPos(battle.retreatPointFor(villageId)));
        return true;
    }

    /**
     * Pairwise scan of all guards. Once a battle is created the inner loop breaks, and later
     * guards of either village are skipped by the active-battle checks. Example: guards 50 blocks
     * apart give 2500, which is within 4096, so a battle opens if their nations are at war.
     */
    private static void detectNewBattles(ServerLevel level, List<NationGuardEntity> guards) {
        NationData nationData = NationData.get(level);
        VillageData villageData = VillageData.get(level);

        for (int i = 0; i < guards.size(); i++) {
            NationGuardEntity first = guards.get(i);
            String firstVillageId = first.getGuardVillageId();
            if (firstVillageId.isEmpty() || nationData.getActiveBattleForVillage(firstVillageId) != null) {
                continue;
            }

            VillageData.Village firstVillage = villageData.getVillageById(firstVillageId);
            if (firstVillage == null || firstVillage.nationId.isEmpty()) {
                continue;
            }

            for (int j = i + 1; j < guards.size(); j++) {
                NationGuardEntity second = guards.get(j);
                String secondVillageId = second.getGuardVillageId();
                if (secondVillageId.isEmpty()
                        || secondVillageId.equals(firstVillageId)
                        || nationData.getActiveBattleForVillage(secondVillageId) != null
                        || first.m_20280_(second) > CONTACT_RANGE_SQR) {
                    continue;
                }

                VillageData.Village secondVillage = villageData.getVillageById(secondVillageId);
                // Both villages must belong to a nation, the nations must differ, and their
                // relation must be AT_WAR; neutral or cold-war contact is ignored.
                if (secondVillage == null
                        || secondVillage.nationId.isEmpty()
                        || firstVillage.nationId.equals(secondVillage.nationId)
                        || nationData.getRelation(firstVillage.nationId, secondVillage.nationId) != NationRelation.AT_WAR) {
                    continue;
                }

                // Each side's position is anchored on the contacting guard, so guards of that
                // village more than 128 blocks from it do not pull the centroid.
                BlockPos firstCentroid = armyCentroid(guards, firstVillageId, first.m_20183_());
                BlockPos secondCentroid = armyCentroid(guards, secondVillageId, second.m_20183_());
                BlockPos midpoint = midpoint(firstCentroid, secondCentroid);
                NationData.Battle battle = nationData.createBattle(
                        firstVillageId,
                        secondVillageId,
                        midpoint,
                        firstCentroid,
                        secondCentroid,
                        level.m_46467_());
                // assignBattle checks involvement itself, so passing the full guard list only tags
                // guards of the two villages.
                assignBattle(guards, battle);
                NationDebugCommand.log(level, "Battle began between " + firstVillage.name
                        + " and " + secondVillage.name + " at " + formatPos(midpoint));
                break;
            }
        }
    }

    /**
     * Expired battles are collected first and removed only after the loop. Side lists are rebuilt
     * every pass, so guards that load mid-battle are tagged too.
     */
    private static void updateBattles(ServerLevel level, List<NationGuardEntity> guards) {
        NationData data = NationData.get(level);
        List<String> expired = new ArrayList<>();

        for (NationData.Battle battle : new ArrayList<>(data.getBattles())) {
            if (battle.complete) {
                if (level.m_46467_() - battle.completedGameTime >= COMPLETED_BATTLE_LIFETIME) {
                    expired.add(battle.id);
                }
                continue;
            }

            List<NationGuardEntity> sideA = guardsForVillage(guards, battle.villageAId);
            List<NationGuardEntity> sideB = guardsForVillage(guards, battle.villageBId);
            assignBattle(sideA, battle);
            assignBattle(sideB, battle);
            // Any side that is no longer ACTIVE drops its attack targets every pass, which keeps
            // retreating or routed guards from re-engaging.
            clearTargetsIfRetreating(battle, battle.villageAId, sideA);
            clearTargetsIfRetreating(battle, battle.villageBId, sideB);

            // Example: three guards at 4, 5 and 6 health average 5, which is at or below the
            // limit, so that side retreats. An empty side is skipped and never triggers a retreat.
            if (!sideA.isEmpty() && averageHealth(sideA) <= ARMY_RETREAT_HEALTH) {
                requestRetreat(level, battle.villageAId);
            }
            if (!sideB.isEmpty() && averageHealth(sideB) <= ARMY_RETREAT_HEALTH) {
                requestRetreat(level, battle.villageBId);
            }

            // Side A is checked first; if that rout completes the battle, side B is not checked,
            // so a battle has at most one victor.
            checkRout(level, battle, battle.villageAId, sideA, sideB);
            if (!battle.complete) {
                checkRout(level, battle, battle.villageBId, sideB, sideA);
            }
        }

        for (String battleId : expired) {
            data.removeBattle(battleId);
        }
    }

    /**
     * Removes battles between villages of the two nations in either order; battles whose village
     * records are missing are kept. Then every loaded guard of either nation, in battle or not,
     * loses its battle, target and march orders and is sent home.
     */
    public static void onPeaceDeclared(ServerLevel level, String nationIdA, String nationIdB) {
        NationData nations = NationData.get(level);
        VillageData villages = VillageData.get(level);
        List<String> removed = new ArrayList<>();

        for (NationData.Battle battle : new ArrayList<>(nations.getBattles())) {
            VillageData.Village a = villages.getVillageById(battle.villageAId);
            VillageData.Village b = villages.getVillageById(battle.villageBId);
            if (a != null && b != null && isNationPair(a.nationId, b.nationId, nationIdA, nationIdB)) {
                removed.add(battle.id);
            }
        }

        for (String battleId : removed) {
            nations.removeBattle(battleId);
        }

        for (NationGuardEntity guard : loadedGuards(level)) {
            VillageData.Village home = villages.getVillageById(guard.getGuardVillageId());
            if (home != null && isEitherNation(home.nationId, nationIdA, nationIdB)) {
                guard.setBattleId("");
                guard.m_6710_(null);
                guard.setMarchState("IDLE");
                guard.setMarchTargetVillageId("");
                guard.setReturningHome(true);
            }
        }
    }

    /**
     * A rout needs both a retreating side and an enemy that chose to pursue. A single enemy guard
     * within 12 blocks of the fallback point is enough; for example, 10 blocks gives 100, which is
     * within 144.
     */
    private static void checkRout(ServerLevel level, NationData.Battle battle, String retreatingVillageId,
                                  List<NationGuardEntity> retreating, List<NationGuardEntity> enemy) {
        if (battle.stateFor(retreatingVillageId) != NationData.BattleState.RETREATING) {
            return;
        }

        String enemyVillageId = battle.enemyVillageId(retreatingVillageId);
        if (!battle.isPursuing(enemyVillageId)) {
            return;
        }

        BlockPos retreatPoint = battle.retreatPointFor(retreatingVillageId);
        boolean lineCaptured = enemy.stream()
                .anyMatch(g -> g.m_20183_().m_123331_(retreatPoint) <= RETREAT_POINT_CAPTURE_RANGE_SQR);
        if (lineCaptured) {
            declareVictory(level, battle, enemyVillageId, retreatingVillageId, retreating, enemy);
        }
    }

    /**
     * Recording the completion time lets updateBattles expire the battle 200 ticks later. Morale
     * moves by 20 in each direction for the two nations. Defeated guards fall back to their
     * nearest friendly village, or get an empty target when none is found. Both sides lose their
     * battle id and attack target, and the result is broadcast to the server.
     */
    private static void declareVictory(ServerLevel level, NationData.Battle battle, String victorVillageId,
                                       String defeatedVillageId, List<NationGuardEntity> defeated,
                                       List<NationGuardEntity> victorious) {
        battle.setStateFor(defeatedVillageId, NationData.BattleState.ROUTED);
        battle.complete = true;
        battle.completedGameTime = level.m_46467_();

        VillageData data = VillageData.get(level);
        VillageData.Village victorVillage = data.getVillageById(victorVillageId);
        VillageData.Village defeatedVillage = data.getVillageById(defeatedVillageId);
        NationData nations = NationData.get(level);
        if (victorVillage != null) {
            nations.adjustArmyMorale(victorVillage.nationId, VICTORY_MORALE_GAIN);
        }
        if (defeatedVillage != null) {
            nations.adjustArmyMorale(defeatedVillage.nationId, -DEFEAT_MORALE_LOSS);
        }

        for (NationGuardEntity guard : defeated) {
            VillageData.Village fallback = nearestFriendlyVillage(level, guard);
            guard.setReturnTargetVillageId(fallback == null ? "" : fallback.id);
            guard.setReturningHome(true);
            guard.setBattleId("");
            guard.m_6710_(null);
        }
        for (NationGuardEntity guard : victorious) {
            guard.setBattleId("");
            guard.m_6710_(null);
        }

        String victorName = villageName(level, victorVillageId);
        String defeatedName = villageName(level, defeatedVillageId);
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("VICTORY: " + victorName
                + " routed " + defeatedName).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        NationDebugCommand.log(level, victorName + " won the battle; "
                + defeatedName + " abandoned the field");
        nations.m_77762_();
    }

    /**
     * Pursuit happens if the pursuers have at least as many loaded guards or strictly higher
     * morale; a missing nation counts as morale 100. Example: 4 pursuers against 6 retreaters
     * still pursue at morale 80 against 70. A missing village record means no pursuit.
     */
    private static boolean shouldPursue(ServerLevel level, String pursuerVillageId, String retreatingVillageId) {
        List<NationGuardEntity> guards = loadedGuards(level);
        int pursuers = guardsForVillage(guards, pursuerVillageId).size();
        int retreaters = guardsForVillage(guards, retreatingVillageId).size();
        VillageData data = VillageData.get(level);
        VillageData.Village pursuer = data.getVillageById(pursuerVillageId);
        VillageData.Village retreater = data.getVillageById(retreatingVillageId);
        if (pursuer == null || retreater == null) {
            return false;
        }

        NationData nations = NationData.get(level);
        NationData.Nation pursuerNation = nations.getNationById(pursuer.nationId);
        NationData.Nation retreatingNation = nations.getNationById(retreater.nationId);
        int pursuerMorale = pursuerNation == null ? 100 : pursuerNation.armyMorale;
        int retreatMorale = retreatingNation == null ? 100 : retreatingNation.armyMorale;

        return pursuers >= retreaters || pursuerMorale > retreatMorale;
    }

    /**
     * Only villages in this level's dimension, with a loaded bell and a nation, are checked.
     * Living guards and recruited golems inside the homeland area are counted as defenders if they
     * share the village's nation, or as attackers per nation if their nation is at war with it.
     */
    private static void checkVillageSurrenders(ServerLevel level) {
        VillageData villageData = VillageData.get(level);
        NationData nationData = NationData.get(level);

        List<VillageData.Village> villages = new ArrayList<>(villageData.getVillages());
        for (VillageData.Village village : villages) {
            if (!village.dimension.equals(level.m_46472_().m_135782_().toString())
                    || !level.m_46749_(village.bellPos)
                    || village.nationId.isEmpty()) {
                continue;
            }

            AABB area = VillageHomeland.createArea(level, village.bellPos);
            List<NationGuardEntity> present = level.m_6443_(NationGuardEntity.class, area, LivingEntity::m_6084_);
            int defenders = 0;
            Map<String, Integer> attackersByNation = new HashMap<>();

            for (NationGuardEntity guard : present) {
                VillageData.Village home = villageData.getVillageById(guard.getGuardVillageId());
                if (home == null || home.nationId.isEmpty()) {
                    continue;
                }
                if (home.nationId.equals(village.nationId)) {
                    defenders++;
                } else if (nationData.getRelation(home.nationId, village.nationId) == NationRelation.AT_WAR) {
                    attackersByNation.merge(home.nationId, 1, Integer::sum);
                }
            }

            // Golems count only if their persistent data marks them as recruited; their home
            // village comes from a string entry in the same data.
            List<IronGolem> golems = level.m_6443_(IronGolem.class, area,
                    entity -> entity.m_6084_() && entity.getPersistentData().m_128471_("NationModRecruitedGolem"));
            for (IronGolem golem : golems) {
                String homeVillageId = golem.getPersistentData().m_128461_("NationModGolemVillage");
                VillageData.Village home = villageData.getVillageById(homeVillageId);
                if (home == null || home.nationId.isEmpty()) {
                    continue;
                }
                if (home.nationId.equals(village.nationId)) {
                    defenders++;
                } else if (nationData.getRelation(home.nationId, village.nationId) == NationRelation.AT_WAR) {
                    attackersByNation.merge(home.nationId, 1, Integer::sum);
                }
            }
            // The recorded guard count acts as a floor, so garrison strength still counts when
            // fewer guards are present in the area.
            defenders = Math.max(defenders, village.guardCount);

            String invadingNationId = "";
            int attackers = 0;
            // The invader is the at-war nation with the most units present. The strict comparison
            // keeps the first entry found on a tie, and HashMap iteration order is not defined.
            for (Map.Entry<String, Integer> entry : attackersByNation.entrySet()) {
                if (entry.getValue() > attackers) {
                    invadingNationId = entry.getKey();
                    attackers = entry.getValue();
                }
            }

            // Attackers must outnumber defenders five to one, with at least 5. Example: 0
            // defenders need 5 attackers, and 3 defenders need 15.
            int requiredAttackers = Math.max(5, Math.max(1, defenders) * 5);
            if (!invadingNationId.isEmpty() && attackers >= requiredAttackers) {
                KingManager.handleConquest(level, villageData, nationData, village, invadingNationId, null);
                villageData.setUnrestScore(village, 3);
                NationDebugCommand.log(level, village.name + " surrendered at "
                        + attackers + ":" + defenders + " force ratio; unrest set to 3/5");
            }
        }
    }

    /**
     * Any state other than ACTIVE counts, including ROUTED, not just RETREATING.
     */
    private static void clearTargetsIfRetreating(NationData.Battle battle, String villageId, List<NationGuardEntity> guards) {
        if (battle.stateFor(villageId) == NationData.BattleState.ACTIVE) {
            return;
        }
        for (NationGuardEntity guard : guards) {
            guard.m_6710_(null);
        }
    }

    /**
     * Returns the home village as-is, possibly null, when it has no nation. Otherwise it compares
     * squared distances to the bells of villages in the same nation and dimension. Home is the
     * starting candidate and ties keep the earlier one, so home is never replaced by an equally
     * distant village.
     */
    public static VillageData.Village nearestFriendlyVillage(ServerLevel level, NationGuardEntity guard) {
        VillageData data = VillageData.get(level);
        VillageData.Village home = data.getVillageById(guard.getGuardVillageId());
        if (home == null || home.nationId.isEmpty()) {
            return home;
        }

        VillageData.Village nearest = home;
        double nearestDistance = guard.m_20183_().m_123331_(home.bellPos);
        for (VillageData.Village village : data.getVillages()) {
            if (!home.nationId.equals(village.nationId) || !home.dimension.equals(village.dimension)) {
                continue;
            }
            double distance = guard.m_20183_().m_123331_(village.bellPos);
            if (distance < nearestDistance) {
                nearest = village;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Collects every living guard entity in this level; the battle methods share this list within
     * a pass.
     */
    private static List<NationGuardEntity> loadedGuards(ServerLevel level) {
        List<NationGuardEntity> guards = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof NationGuardEntity guard && guard.m_6084_()) {
                guards.add(guard);
            }
        }
        return guards;
    }

    private static List<NationGuardEntity> guardsForVillage(List<NationGuardEntity> guards, String villageId) {
        return guards.stream().filter(g -> villageId.equals(g.getGuardVillageId())).toList();
    }

    private static void assignBattle(List<NationGuardEntity> guards, NationData.Battle battle) {
        for (NationGuardEntity guard : guards) {
            if (battle.involves(guard.getGuardVillageId())) {
                guard.setBattleId(battle.id);
            }
        }
    }

    /**
     * Averages block coordinates with long sums, and integer division truncates toward zero.
     * Example: (10,64,0) and (13,64,1) give (11,64,0). With no matching guard, the fallback is
     * returned.
     */
    private static BlockPos armyCentroid(List<NationGuardEntity> guards, String villageId, BlockPos fallback) {
        long x = 0L;
        long y = 0L;
        long z = 0L;
        int count = 0;
        for (NationGuardEntity guard : guards) {
            if (!villageId.equals(guard.getGuardVillageId()) || guard.m_20183_().m_123331_(fallback) > 128.0 * 128.0) {
                continue;
            }
            x += guard.m_20183_().m_123341_();
            y += guard.m_20183_().m_123342_();
            z += guard.m_20183_().m_123343_();
            count++;
        }
        if (count == 0) {
            return fallback;
        }
        return new BlockPos((int) (x / count), (int) (y / count), (int) (z / count));
    }

    /**
     * An empty list yields Float.MAX_VALUE, so it can never fall to the retreat threshold.
     */
    private static float averageHealth(List<NationGuardEntity> guards) {
        float total = 0.0F;
        for (NationGuardEntity guard : guards) {
            total += guard.m_21223_();
        }
        return guards.isEmpty() ? Float.MAX_VALUE : total / guards.size();
    }

    /**
     * Integer division truncates toward zero; for example, x values of -3 and 0 give -1.
     */
    private static BlockPos midpoint(BlockPos first, BlockPos second) {
        return new BlockPos(
                (first.m_123341_() + second.m_123341_()) / 2,
                (first.m_123342_() + second.m_123342_()) / 2,
                (first.m_123343_() + second.m_123343_()) / 2);
    }

    /**
     * Falls back to the raw id when the village record is missing, so log lines still name
     * something.
     */
    private static String villageName(ServerLevel level, String villageId) {
        VillageData.Village village = VillageData.get(level).getVillageById(villageId);
        return village == null ? villageId : village.name;
    }

    private static String formatPos(BlockPos pos) {
        return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
    }

    private static boolean isNationPair(String first, String second, String nationIdA, String nationIdB) {
        return (nationIdA.equals(first) && nationIdB.equals(second))
                || (nationIdA.equals(second) && nationIdB.equals(first));
    }

    private static boolean isEitherNation(String nationId, String nationIdA, String nationIdB) {
        return nationIdA.equals(nationId) || nationIdB.equals(nationId);
    }
}
