/*
 * Splits a village whose mood has dropped to zero or below away from its nation and makes it the
 * founding village of a new rebel nation. The rebellion is blocked while a guard or recruited
 * golem of a nation at war with the parent stands in the village area. The rebel goes to war with
 * a surviving parent and allies with the parent's enemies. If the village was the capital,
 * KingManager.handleCapitalLoss then dissolves the parent.
 */
package net.jalrivia.nationmod.military;

import java.util.HashMap;
import java.util.Map;

import net.jalrivia.nationmod.command.NationDebugCommand;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.AABB;

public final class RebellionManager {
    private static final int POST_REBELLION_MOOD = 50;
    private static final int POST_REBELLION_UNREST = 3;

    private RebellionManager() {
    }

    /**
     * Returns true only when a rebel nation was created. A positive mood, a missing nationId or an
     * unknown parent all return false with nothing changed.
     */
    public static boolean checkVillage(ServerLevel level, VillageData villages, NationData nations, VillageData.Village village) {
        if (village.mood > 0 || village.nationId == null || village.nationId.isEmpty()) {
            return false;
        }
        String parentNationId = village.nationId;
        NationData.Nation parent = nations.getNationById(parentNationId);
        if (parent == null) {
            return false;
        }
        if (enemyArmyPresent(level, villages, nations, village, parentNationId)) {
            NationDebugCommand.log(level, village.name + " rebellion suppressed by enemy army presence");
            return false;
        }

        String parentName = parent.name;
        boolean wasCapital = parent.isCapital(village.id);
        // Copy the parent's relations before the rebel nation is created.
        Map<String, NationRelation> parentRelations = new HashMap<>(nations.getRelationsFor(parentNationId));
        NationData.Nation rebel = nations.createNation(village.id);
        villages.setNationId(village, rebel.id);
        villages.setMood(village, POST_REBELLION_MOOD);
        villages.setUnrestScore(village, POST_REBELLION_UNREST);

        NationData.Nation remainingParent = nations.getNationById(parentNationId);
        // A capital rebellion declares no war here, because the parent is dissolved further down
        // instead.
        if (remainingParent != null && !wasCapital) {
            nations.setRelation(rebel.id, parentNationId, NationRelation.AT_WAR);
        }
        for (Map.Entry<String, NationRelation> entry : parentRelations.entrySet()) {
            String otherNationId = entry.getKey();
            if (otherNationId.equals(rebel.id) || otherNationId.equals(parentNationId)) {
                continue;
            }
            // For example, if the parent is at war with B and neutral with C, the rebel becomes a
            // military ally of B only. Nations that no longer exist are skipped.
            if (nations.getNationById(otherNationId) != null && entry.getValue() == NationRelation.AT_WAR) {
                nations.setRelation(rebel.id, otherNationId, NationRelation.MILITARY_ALLY);
            }
        }
        // This runs after the village has moved to the rebel nation. handleCapitalLoss skips the
        // old capital id, so the rebel village is not turned into yet another independent nation.
        if (wasCapital && remainingParent != null) {
            KingManager.handleCapitalLoss(level, villages, nations, remainingParent);
        }

        level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_(village.name + " rebelled from " + parentName + " and founded " + rebel.name + "!"), false);
        NationDebugCommand.log(level, village.name + " rebelled from " + parentName + " into " + rebel.name);
        return true;
    }

    /**
     * Checks each entity the level returns against the homeland box. A guard counts for its home
     * village's nation, and a tagged golem counts for the village stored in its persistent data.
     */
    private static boolean enemyArmyPresent(ServerLevel level, VillageData villages, NationData nations,
                                            VillageData.Village village, String parentNationId) {
        AABB area = VillageHomeland.createArea(level, village.bellPos);
        for (Entity entity : level.m_8583_()) {
            if (!entity.m_6084_() || !area.m_82390_(entity.m_20182_())) {
                continue;
            }
            String armyNationId = "";
            if (entity instanceof NationGuardEntity guard) {
                VillageData.Village home = villages.getVillageById(guard.getGuardVillageId());
                if (home != null) {
                    armyNationId = home.nationId;
                }
            } else if (entity instanceof IronGolem golem && golem.getPersistentData().m_128471_("NationModRecruitedGolem")) {
                String homeVillageId = golem.getPersistentData().m_128461_("NationModGolemVillage");
                VillageData.Village home = villages.getVillageById(homeVillageId);
                if (home != null) {
                    armyNationId = home.nationId;
                }
            }
            // An empty id means no army nation was found. Armies of the parent itself, or of
            // nations not at war with it, do not block the rebellion.
            if (!armyNationId.isEmpty() && !armyNationId.equals(parentNationId)
                    && nations.getRelation(parentNationId, armyNationId) == NationRelation.AT_WAR) {
                return true;
            }
        }
        return false;
    }
}
