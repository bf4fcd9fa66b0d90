/*
 * Steps relations for every unordered pair of nations on each call, using one level's saved nation
 * and village data and its random source. Relations move between NEUTRAL, COLD_WAR and AT_WAR, and
 * larger nations escalate less and de-escalate more. changeRelation records the new relation and
 * notifies every level, so guards react to a war while battles and golem states are cleared on
 * peace. Cold-war pairs also get mutual reposition requests in every level on each call.
 */
package net.jalrivia.nationmod.military;

import java.util.ArrayList;
import java.util.List;

import net.jalrivia.nationmod.command.NationDebugCommand;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class DiplomacyManager {
    /**
     * Probabilities are applied per call to each nation pair.
     */
    private static final double BASE_ESCALATION_CHANCE = 0.05;
    private static final double BASE_DEESCALATION_CHANCE = 0.02;
    private static final double DAILY_PEACE_CHANCE = 0.01;
    private static final double MAX_DEESCALATION_CHANCE = 0.25;

    private DiplomacyManager() {
    }

    public static void processDaily(MinecraftServer server) {
        ServerLevel dataLevel = server.m_129783_();
        NationData nations = NationData.get(dataLevel);
        VillageData villages = VillageData.get(dataLevel);
        List<NationData.Nation> all = new ArrayList<>(nations.getAllNations());

        for (int i = 0; i < all.size(); i++) {
            for (int j = i + 1; j < all.size(); j++) {
                NationData.Nation first = all.get(i);
                NationData.Nation second = all.get(j);
                NationRelation relation = nations.getRelation(first.id, second.id);

                // Repositioning is requested in both directions before the relation roll, so a
                // pair that leaves cold war on this call is still repositioned once.
                if (relation == NationRelation.COLD_WAR) {
                    for (ServerLevel level : server.m_129785_()) {
                        GeneralManager.requestColdWarReposition(level, villages, first, second);
                        GeneralManager.requestColdWarReposition(level, villages, second, first);
                    }
                }

                switch (relation) {
                    case NEUTRAL -> maybeEscalate(server, nations, villages, first, second, NationRelation.COLD_WAR);
                    case COLD_WAR -> {
                        // De-escalation is tried first and war is rolled only if it fails, so a
                        // pair changes at most one step per call.
                        if (!maybeDeescalate(server, nations, villages, first, second, NationRelation.NEUTRAL)) {
                            maybeEscalate(server, nations, villages, first, second, NationRelation.AT_WAR);
                        }
                    }
                    case AT_WAR -> {
                        // At war, a 1% roll jumps straight to NEUTRAL; otherwise the pair may step
                        // down to COLD_WAR.
                        if (dataLevel.m_213780_().m_188500_() < DAILY_PEACE_CHANCE) {
                            changeRelation(server, nations, first, second, NationRelation.NEUTRAL, "daily peace");
                        } else {
                            maybeDeescalate(server, nations, villages, first, second, NationRelation.COLD_WAR);
                        }
                    }
                    default -> {
                    }
                }
            }
        }
    }

    private static void maybeEscalate(MinecraftServer server, NationData nations, VillageData villages,
                                      NationData.Nation first, NationData.Nation second, NationRelation next) {
        // Bigger nations escalate less: an average size of 12 halves the base 0.05 chance to
        // 0.025.
        double chance = BASE_ESCALATION_CHANCE * (12.0 / (12.0 + averageNationSize(villages, first, second)));
        if (server.m_129783_().m_213780_().m_188500_() < chance) {
            changeRelation(server, nations, first, second, next, "escalation");
        }
    }

    private static boolean maybeDeescalate(MinecraftServer server, NationData nations, VillageData villages,
                                           NationData.Nation first, NationData.Nation second, NationRelation next) {
        // Scales with combined size: 30 gives 0.02 × 3 = 0.06, and the 0.25 cap is reached from a
        // combined size of 125.
        double chance = Math.min(MAX_DEESCALATION_CHANCE,
                BASE_DEESCALATION_CHANCE * (combinedNationSize(villages, first, second) / 10.0));
        if (server.m_129783_().m_213780_().m_188500_() >= chance) {
            return false;
        }
        changeRelation(server, nations, first, second, next, "de-escalation");
        return true;
    }

    /**
     * Setting the same relation again does nothing. Entering war notifies guards, and only leaving
     * war clears battles and golems, so COLD_WAR to NEUTRAL triggers neither.
     */
    private static void changeRelation(MinecraftServer server, NationData nations,
                                       NationData.Nation first, NationData.Nation second,
                                       NationRelation next, String reason) {
        NationRelation old = nations.getRelation(first.id, second.id);
        if (old == next) {
            return;
        }

        nations.setRelation(first.id, second.id, next);
        NationDebugCommand.log(server.m_129783_(), first.name + " -> " + second.name
                + ": " + old + " -> " + next + " (" + reason + ")");
        for (ServerLevel level : server.m_129785_()) {
            if (next == NationRelation.AT_WAR) {
                NationGuardEntity.onWarDeclared(level, first.id, second.id);
            } else if (old == NationRelation.AT_WAR) {
                BattleManager.onPeaceDeclared(level, first.id, second.id);
                GolemManager.onPeaceDeclared(level, first.id, second.id);
            }
        }
    }

    private static double averageNationSize(VillageData villages, NationData.Nation first, NationData.Nation second) {
        return combinedNationSize(villages, first, second) / 2.0;
    }

    private static int combinedNationSize(VillageData villages, NationData.Nation first, NationData.Nation second) {
        return Math.max(1, nationSize(villages, first) + nationSize(villages, second));
    }

    /**
     * Counts at least 1 for the member list, plus each known village's non-negative population.
     * Example: two villages with populations 10 and 5 give 2 + 15 = 17.
     */
    private static int nationSize(VillageData villages, NationData.Nation nation) {
        int size = Math.max(1, nation.memberVillageIds.size());
        for (String villageId : nation.memberVillageIds) {
            VillageData.Village village = villages.getVillageById(villageId);
            if (village != null) {
                size += Math.max(0, village.population);
            }
        }
        return size;
    }
}
