/*
 * Manages each village's general, a guard entity whose UUID is stored on the village, and the
 * village's standing order. tickPromotion and promoteGuardToGeneral pick a guard, mark it as
 * general, and push its id and name to the other guards nearby, while handleGeneralDeath clears
 * the village's id and every nearby guard's link. The order helpers and findMarchTarget decide
 * whether a village may attack and which at-war village it targets. requestColdWarReposition walks
 * a loaded general from the member village farthest from an enemy toward the member village
 * nearest it, then hands it over within 16 blocks. Guard lookups use the homeland area grown by 64
 * blocks.
 */
package net.jalrivia.nationmod.military;

import java.util.List;
import java.util.UUID;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.jalrivia.nationmod.village.VillagePopulationManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public class GeneralManager {

    /**
     * A stored order that is null or empty reads as DEFENSIVE through getOrder.
     */
    public static final String ORDER_DEFENSIVE = "DEFENSIVE";
    public static final String ORDER_MARCH = "MARCH";

    // ── Tick ─────────────────────────────────────────────────────────────────────

    /**
     * Called for a village that may have no living general.
     * If at least 4 guards exist and no general is alive, promotes one at random.
     */
    public static void tickPromotion(ServerLevel level, VillageData villageData, VillageData.Village village) {
        // An id whose entity is unloaded also counts as no living general here, so a stored id for
        // an unloaded general is cleared below and a new general may be promoted.
        if (hasLivingGeneral(level, village)) return;
        // Clear stale UUID if present
        if (!village.generalVillagerId.isEmpty()) {
            villageData.setGeneralVillagerId(village, "");
        }

        // Grows the homeland box by 64 blocks on every side, so this village's guards standing
        // outside it are still found.
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(64.0);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class,
                area,
                g -> g.m_6084_() && g.getGuardVillageId().equals(village.id));

        // With fewer than four living guards nothing is promoted, and the village stays without a
        // general until a later call.
        if (guards.size() < 4) return;

        // Uniform pick: with 5 guards, nextInt(5) gives an index from 0 to 4.
        NationGuardEntity chosen = guards.get(level.m_213780_().m_188503_(guards.size()));
        promoteGuardToGeneral(level, villageData, village, chosen);
    }

    // ── Promotion / Death ────────────────────────────────────────────────────────

    public static void promoteGuardToGeneral(ServerLevel level, VillageData villageData,
            VillageData.Village village, NationGuardEntity guard) {
        // Records the UUID on the village, tags the entity, fits the role helmet and refreshes its
        // name before the other guards are told; the new general itself is skipped during
        // propagation.
        String guardUuid = guard.m_20148_().toString();
        villageData.setGeneralVillagerId(village, guardUuid);

        guard.getPersistentData().m_128379_("NationModIsGeneral", true);
        VillagePopulationManager.applyRoleHelmet(guard, Items.f_42468_, "general");
        guard.refreshName(true);

        // Name fallback: the stored villager name first; otherwise the custom name's text before
        // the first comma, so "Ash, Guard" gives "Ash"; with no custom name, "Unknown".
        String villagerName = guard.getPersistentData().m_128461_("NationModVillagerName");
        if (villagerName.isEmpty()) {
            villagerName = guard.m_7770_() != null
                    ? guard.m_7770_().getString().split(",")[0].trim()
                    : "Unknown";
        }

        propagateGeneralToGuards(level, village, guardUuid, villagerName);
    }

    public static void handleGeneralDeath(ServerLevel level, VillageData villageData,
            VillageData.Village village) {
        // Clears the village's id first, then unlinks each living guard of this village in range
        // and refreshes its name with the general flag off.
        villageData.setGeneralVillagerId(village, "");

        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(64.0);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class,
                area,
                g -> g.m_6084_() && g.getGuardVillageId().equals(village.id));
        for (NationGuardEntity guard : guards) {
            guard.setGuardGeneralId("");
            guard.setGuardGeneralName("");
            guard.refreshName(false);
        }
    }

    // ── Orders ───────────────────────────────────────────────────────────────────

    public static String getOrder(VillageData.Village village) {
        // Any other non-empty string is returned as stored, even if it matches neither constant.
        String order = village.generalOrder;
        if (order == null || order.isEmpty())
            return ORDER_DEFENSIVE;
        return order;
    }

    public static void setOrder(VillageData villageData, VillageData.Village village, String order) {
        // The value is passed through unchecked, so strings other than the two constants can be
        // stored.
        villageData.setGeneralOrder(village, order);
    }

    public static boolean isOrderedToMarch(VillageData.Village village) {
        return ORDER_MARCH.equals(getOrder(village));
    }

    /**
     * A village with no nation cannot attack. One whose nation id doesn't resolve, or whose nation
     * has no king, can. With a king, the answer comes from KingManager.isOffensive.
     */
    public static boolean canVillageInitiateAttack(NationData nd, VillageData.Village village) {
        if (village == null || village.nationId == null || village.nationId.isEmpty())
            return false;
        NationData.Nation nation = nd.getNationById(village.nationId);
        return nation == null || !nation.hasKing() || KingManager.isOffensive(nation);
    }

    /**
     * Returns the nearest village belonging to a nation we are AT_WAR with, or
     * null.
     */
    public static VillageData.Village findMarchTarget(ServerLevel level,
            VillageData villageData,
            NationData nd,
            VillageData.Village homeVillage) {
        String myNationId = homeVillage.nationId;
        if (myNationId == null || myNationId.isEmpty())
            return null;
        if (!canVillageInitiateAttack(nd, homeVillage))
            return null;

        VillageData.Village closest = null;
        double closestDist = Double.MAX_VALUE;

        // Picks the other-nation village in the same dimension at war with ours that has the
        // smallest squared bell distance; on a tie the village listed first is kept.
        for (VillageData.Village other : villageData.getVillages()) {
            if (other.id.equals(homeVillage.id))
                continue;
            if (!other.dimension.equals(homeVillage.dimension))
                continue;
            String otherNationId = other.nationId;
            if (otherNationId == null || otherNationId.isEmpty() || otherNationId.equals(myNationId))
                continue;
            if (nd.getRelation(myNationId, otherNationId) != NationRelation.AT_WAR)
                continue;
            // Squared distance is enough for ranking: bells 30 blocks apart on x and 40 on z give
            // 900 + 1600 = 2500.
            double dist = homeVillage.bellPos.m_123331_(other.bellPos);
            if (dist < closestDist) {
                closestDist = dist;
                closest = other;
            }
        }
        return closest;
    }

    /**
     * Returns the position of the general (if alive & loaded, on server), otherwise
     * the bell.
     */
    public static BlockPos getGeneralOrBellPos(ServerLevel level, VillageData.Village village) {
        // A malformed id is caught and ends at the bell, the same result as for an unloaded or
        // dead general.
        if (!village.generalVillagerId.isEmpty()) {
            try {
                UUID uuid = UUID.fromString(village.generalVillagerId);
                if (level.m_8791_(uuid) instanceof NationGuardEntity general && general.m_6084_()) {
                    return general.m_20183_();
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return village.bellPos;
    }

    /**
     * Cold-war repositioning: if the nation's border village nearest the enemy has
     * no living general, pull the loaded general of the member village farthest
     * from the enemy toward it, and reassign it once it has arrived.
     */
    public static void requestColdWarReposition(ServerLevel level, VillageData villageData,
            NationData.Nation nation, NationData.Nation enemyNation) {
        if (nation == null || enemyNation == null)
            return;

        // The target is the member village in this level whose bell is nearest to any enemy
        // village.
        VillageData.Village target = closestBorderVillage(villageData, nation, enemyNation, level);
        if (target == null || hasLivingGeneral(level, target))
            return;

        // The source must differ from the target and have a loaded, living general; choosing the
        // farthest village takes the general from the one least exposed to the enemy.
        VillageData.Village source = farthestVillageWithLoadedGeneral(level, villageData, nation, enemyNation,
                target.id);
        if (source == null || source.id.equals(target.id))
            return;

        NationGuardEntity general = getLoadedGeneral(level, source);
        if (general == null)
            return;
        // 256.0 is 16 blocks squared. Within it the general is handed over: the source's id and its
        // guards' general are cleared before the target's are set, and march state and target are reset.
        if (general.m_20183_().m_123331_(target.bellPos) <= 256.0) {
            // handleGeneralDeath is reused to unlink the source village and its guards before the
            // target gets the general.
            handleGeneralDeath(level, villageData, source);
            villageData.setGeneralVillagerId(target, general.m_20148_().toString());
            general.setGuardVillageId(target.id);
            general.setGuardNationName(NationData.get(level).getNationNameForVillage(target.id));
            general.setMarchState("IDLE");
            general.setMarchTargetVillageId("");
            general.setReturningHome(false);
            general.m_6710_(null);
            general.refreshName(true);
            propagateGeneralToGuards(level, target, general.m_20148_().toString(),
                    general.getPersistentData().m_128461_("NationModVillagerName"));
            return;
        }

        // 576.0 is 24 blocks squared. A new path to the target bell is issued when navigation has
        // finished or the general is more than 24 blocks away. Between 16 and 24 blocks, with a
        // path still running, that path is kept; at 20 blocks the squared distance is 400.
        if (general.m_21573_().m_26571_() || general.m_20183_().m_123331_(target.bellPos) > 576.0) {
            general.setReturningHome(false);
            general.m_6710_(null);
            general.m_21573_().m_26519_(
                    target.bellPos.m_123341_() + 0.5,
                    target.bellPos.m_123342_(),
                    target.bellPos.m_123343_() + 0.5,
                    0.8);
        }
    }

    /**
     * Needs a parsable UUID that resolves to a living NationGuardEntity in this level; a null,
     * empty, malformed or unloaded id gives false.
     */
    public static boolean hasLivingGeneral(ServerLevel level, VillageData.Village village) {
        if (village.generalVillagerId == null || village.generalVillagerId.isEmpty())
            return false;
        try {
            UUID uuid = UUID.fromString(village.generalVillagerId);
            return level.m_8791_(uuid) instanceof NationGuardEntity g && g.m_6084_();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Applies the same checks as hasLivingGeneral but returns the entity, or null.
     */
    private static NationGuardEntity getLoadedGeneral(ServerLevel level, VillageData.Village village) {
        if (village.generalVillagerId == null || village.generalVillagerId.isEmpty())
            return null;
        try {
            UUID uuid = UUID.fromString(village.generalVillagerId);
            return level.m_8791_(uuid) instanceof NationGuardEntity g && g.m_6084_() ? g : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static VillageData.Village closestBorderVillage(VillageData villageData,
            NationData.Nation nation,
            NationData.Nation enemyNation,
            ServerLevel level) {
        // If no enemy village shares a dimension, every distance is Double.MAX_VALUE, none is
        // below the starting value, and null is returned, so no reposition happens.
        VillageData.Village best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String villageId : nation.memberVillageIds) {
            VillageData.Village village = villageData.getVillageById(villageId);
            if (village == null || !isInLevel(level, village))
                continue;
            double distance = nearestEnemyDistanceSqr(villageData, village, enemyNation);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = village;
            }
        }
        return best;
    }

    private static VillageData.Village farthestVillageWithLoadedGeneral(ServerLevel level,
            VillageData villageData,
            NationData.Nation nation,
            NationData.Nation enemyNation,
            String excludedVillageId) {
        VillageData.Village best = null;
        // Starting at -1 lets a village with no enemy in its dimension win; its distance is
        // Double.MAX_VALUE, which beats any finite distance.
        double bestDistance = -1;
        for (String villageId : nation.memberVillageIds) {
            if (villageId.equals(excludedVillageId))
                continue;
            VillageData.Village village = villageData.getVillageById(villageId);
            if (village == null || !isInLevel(level, village) || getLoadedGeneral(level, village) == null)
                continue;
            double distance = nearestEnemyDistanceSqr(villageData, village, enemyNation);
            if (distance > bestDistance) {
                bestDistance = distance;
                best = village;
            }
        }
        return best;
    }

    private static double nearestEnemyDistanceSqr(VillageData villageData,
            VillageData.Village village,
            NationData.Nation enemyNation) {
        double nearest = Double.MAX_VALUE;
        for (String enemyVillageId : enemyNation.memberVillageIds) {
            VillageData.Village enemy = villageData.getVillageById(enemyVillageId);
            // Enemy ids that no longer resolve, or villages in another dimension, are skipped, so
            // the result stays Double.MAX_VALUE when none qualify.
            if (enemy == null || !enemy.dimension.equals(village.dimension))
                continue;
            nearest = Math.min(nearest, village.bellPos.m_123331_(enemy.bellPos));
        }
        return nearest;
    }

    private static boolean isInLevel(ServerLevel level, VillageData.Village village) {
        // Compares the village's stored dimension string with the string form of this level's
        // dimension key.
        return village.dimension.equals(level.m_46472_().m_135782_().toString());
    }

    private static void propagateGeneralToGuards(ServerLevel level, VillageData.Village village,
            String generalUuid, String generalName) {
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(64.0);
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class,
                area,
                g -> g.m_6084_() && g.getGuardVillageId().equals(village.id));
        for (NationGuardEntity guard : guards) {
            // The general's own entity gets no general link of its own.
            if (guard.m_20148_().toString().equals(generalUuid))
                continue;
            guard.setGuardGeneralId(generalUuid);
            guard.setGuardGeneralName(generalName);
            guard.refreshName(false);
        }
    }
}
