/*
 * Chooses and keeps an attack target for one nation guard, resolving each guard's nation through
 * the nationId of its guard village. Each check first tests isBattleRetreating, then keeps the
 * current target if canKeepTarget accepts it, and otherwise calls findTarget. findTarget takes the
 * nearest enemy guard of a nation at war; only when there is none and the guard stands in enemy
 * territory does it take the nearest enemy villager. A holding guard instead searches its march
 * target village through findNearestVillageMember. Plain villagers and iron golems may be engaged
 * by at most two same-nation guards, and canKeepTarget caches its verdict per target in three
 * shared fields.
 */
package net.jalrivia.nationmod.entity.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.BattleManager;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

public class GuardAttackGoal extends Goal {

    // Feindsuche innerhalb 64 Blöcken
    private static final double ENGAGE_RANGE             = 64.0;
    /**
     * Applies only to share-limited targets (plain villagers and iron golems);
     * isShareLimitedTarget decides which kinds count, and other kinds have no cap.
     */
    private static final int    MAX_ATTACKERS_PER_TARGET = 2;
    /**
     * A canKeepTarget verdict for the same entity id is reused for this many ticks, so the
     * claimant scan over a box widened by 256 runs at most once per ten ticks for an unchanged
     * target.
     */
    private static final int    CLAIM_REVALIDATION_TICKS = 10;

    private final NationGuardEntity guard;
    /**
     * Cache for canKeepTarget: entity id, the tick until which the verdict holds, and the verdict;
     * with nextClaimValidationTick at 0 the first call always does a full check, because the tick
     * counter is not negative.
     */
    private int     cachedTargetId              = -1;
    private int     nextClaimValidationTick     = 0;
    private boolean cachedTargetKeepable        = false;

    public GuardAttackGoal(NationGuardEntity guard) {
        this.guard = guard;
        // Only the TARGET flag is claimed, so this goal can run next to MOVE goals such as
        // GuardBattleGoal.
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (this.guard.isReturningHome()) return false;
        // The target is cleared and not just ignored, so GuardBattleGoal, which stops while a
        // living target exists, can take over.
        if (isBattleRetreating()) {
            this.guard.m_6710_(null);   // Ziel freigeben
            return false;
        }
        LivingEntity current = this.guard.m_5448_();
        if (canKeepTarget(current)) return true;
        // The old target is dropped before searching because buildClaimCounts also counts this
        // guard's own target; a stale claim would otherwise use up one of the two slots.
        if (current != null) {
            this.guard.m_6710_(null);
        }

        LivingEntity target = findTarget();
        if (target != null) {
            this.guard.m_6710_(target);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        if (this.guard.isReturningHome()) return false;
        if (isBattleRetreating()) {
            this.guard.m_6710_(null);
            return false;
        }
        LivingEntity current = this.guard.m_5448_();
        if (canKeepTarget(current)) return true;

        if (current != null) {
            this.guard.m_6710_(null);
        }

        // Same sequence as m_8036_, but a failed search also clears the target before the goal
        // ends.
        LivingEntity next = findTarget();
        if (next != null) {
            this.guard.m_6710_(next);
            return true;
        }

        // Ziel verloren/tot und kein neues gefunden: sofort freigeben.
        this.guard.m_6710_(null);
        return false;
    }

    @Override
    public void m_8056_() {}

    @Override
    public void m_8041_() {
        this.guard.m_6710_(null);
        // Haltende oder marschierende Wachen NICHT heimschicken. Nur beim regulären
        // Kampf kehren sie nach einem Umweg heim.
        if (this.guard.isHolding() || this.guard.isMarching()) return;
        if (!(this.guard.m_9236_() instanceof ServerLevel serverLevel)) return;
        String villageId = this.guard.getGuardVillageId();
        // A guard with no home village has nothing to return to, so it just stays where it is.
        if (villageId.isEmpty()) return;
        VillageData.Village home = VillageData.get(serverLevel).getVillageById(villageId);
        if (home == null) return;

        // The distance is squared, so the limit is 1024: a guard 40 blocks from the bell (1600) is
        // sent home, while one 30 blocks away (900) stays.
        if (this.guard.m_20183_().m_123331_(home.bellPos) > 32.0 * 32.0) {
            this.guard.setReturningHome(true);
        }
    }

    @Override
    public void m_8037_() {
        // Laufend prüfen, ob das Ziel noch gültig ist (andere Guards können den Kill
        // bereits gemacht haben).
        if (isBattleRetreating()) {
            this.guard.m_6710_(null);
            return;
        }
        LivingEntity current = this.guard.m_5448_();
        if (!canKeepTarget(current)) {
            if (current != null) this.guard.m_6710_(null);
            LivingEntity next = findTarget();
            // findTarget's result is set even when it is null; m_8045_ then ends the goal.
            this.guard.m_6710_(next);
        }
    }

    private LivingEntity findTarget() {
        if (!(this.guard.m_9236_() instanceof ServerLevel serverLevel)) return null;

        if (this.guard.isHolding()) {
            String targetVillageId = this.guard.getMarchTargetVillageId();
            if (!targetVillageId.isEmpty()) {
                // A holding guard with a march target uses only that village's search, and returns
                // its result even when it is null, without doing the general scan.
                return findNearestVillageMember(serverLevel, targetVillageId);
            }
        }

        String myNationId = getMyNationId(serverLevel);
        // A guard with no nation (empty or unknown village, or empty nationId) never picks a
        // target.
        if (myNationId == null) return null;
        NationData nd = NationData.get(serverLevel);

        double gx = this.guard.m_20185_();
        double gy = this.guard.m_20186_();
        double gz = this.guard.m_20189_();
        // A cube reaching 64 blocks in each direction; candidates are then ranked by squared
        // distance, so a corner up to about 110 blocks away can still be chosen.
        AABB searchBox = new AABB(
                gx - ENGAGE_RANGE, gy - ENGAGE_RANGE, gz - ENGAGE_RANGE,
                gx + ENGAGE_RANGE, gy + ENGAGE_RANGE, gz + ENGAGE_RANGE
        );

        // Built once per search, from allied guards up to 128 blocks beyond this box.
        Map<Integer, Integer> claimCounts = buildClaimCounts(serverLevel, searchBox);

        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        // ── 1. Nächster feindlicher Guard (AT_WAR) ────────────────────────
        for (NationGuardEntity candidate : serverLevel.m_6443_(NationGuardEntity.class, searchBox,
                e -> e.m_6084_() && e != this.guard)) {
            String theirNationId = getNationId(serverLevel, candidate);
            if (theirNationId == null || theirNationId.equals(myNationId)) continue;
            if (nd.getRelation(myNationId, theirNationId) != NationRelation.AT_WAR) continue;
            if (!hasOpenClaim(claimCounts, candidate)) continue;
            double dSq = this.guard.m_20280_(candidate);
            if (dSq < nearestDistSq) { nearestDistSq = dSq; nearest = candidate; }
        }

        // The priority is strict: any eligible enemy guard beats every villager, however close the
        // villager is, because villagers are scanned only when no guard qualified.
        if (nearest != null) return nearest;

        // Villagers are attacked only while this guard stands in or near a village of a nation at
        // war with its own.
        if (!isInEnemyTerritory(serverLevel, myNationId, nd)) return null;

        // ── 2. Nächster Villager aus Kriegsdorf (AT_WAR Nation) ───────────
        for (Villager villager : serverLevel.m_6443_(Villager.class, searchBox,
                v -> v.m_6084_() && !(v instanceof NationGuardEntity))) {
            String homeVillageId = villager.getPersistentData().m_128461_("NationModHomeVillageId");
            // The tag read returns an empty string when the key is missing, so villagers with no
            // home village are skipped.
            if (homeVillageId.isEmpty()) continue;
            VillageData.Village theirVillage = VillageData.get(serverLevel).getVillageById(homeVillageId);
            if (theirVillage == null || theirVillage.nationId.isEmpty()) continue;
            if (theirVillage.nationId.equals(myNationId)) continue;
            if (nd.getRelation(myNationId, theirVillage.nationId) != NationRelation.AT_WAR) continue;
            if (!hasOpenClaim(claimCounts, villager)) continue;

            double dSq = this.guard.m_20280_(villager);
            if (dSq < nearestDistSq) {
                nearestDistSq = dSq;
                nearest = villager;
            }
        }

        return nearest;
    }

    /**
     * Guards, villagers and golems share one nearest-so-far, so the closest of all three kinds
     * wins; for example, a golem at squared distance 25 beats a villager at 49.
     */
    private LivingEntity findNearestVillageMember(ServerLevel serverLevel, String targetVillageId) {
        VillageData vdata = VillageData.get(serverLevel);
        VillageData.Village targetVillage = vdata.getVillageById(targetVillageId);
        if (targetVillage == null) return null;

        String myNationId = getMyNationId(serverLevel);
        if (myNationId == null || targetVillage.nationId.isEmpty()) return null;

        NationData nd = NationData.get(serverLevel);
        // Without a war against the target village's nation, a holding guard gets no target at
        // all.
        if (nd.getRelation(myNationId, targetVillage.nationId) != NationRelation.AT_WAR) return null;

        // The target village's homeland area, widened by 8 blocks on every side, bounds guards and
        // villagers.
        AABB searchBox = VillageHomeland.createArea(serverLevel, targetVillage.bellPos).m_82400_(8.0);
        Map<Integer, Integer> claimCounts = buildClaimCounts(serverLevel, searchBox);
        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        for (NationGuardEntity g : serverLevel.m_6443_(NationGuardEntity.class, searchBox,
                g -> g.m_6084_() && targetVillageId.equals(g.getGuardVillageId()))) {
            if (!hasOpenClaim(claimCounts, g)) continue;
            double dSq = this.guard.m_20280_(g);
            if (dSq < nearestDistSq) {
                nearestDistSq = dSq;
                nearest = g;
            }
        }

        for (Villager v : serverLevel.m_6443_(Villager.class, searchBox,
                v -> v.m_6084_() && !(v instanceof NationGuardEntity)
                        && targetVillageId.equals(v.getPersistentData().m_128461_("NationModHomeVillageId")))) {
            if (!hasOpenClaim(claimCounts, v)) continue;
            double dSq = this.guard.m_20280_(v);
            if (dSq < nearestDistSq) {
                nearestDistSq = dSq;
                nearest = v;
            }
        }

        AABB homeBorder = VillageHomeland.createArea(serverLevel, targetVillage.bellPos);
        // The homeland lies inside its own widened box, so the intersection is the homeland
        // itself; golems in the 8-block margin are never chosen.
        for (IronGolem golem : serverLevel.m_6443_(IronGolem.class, homeBorder.m_82323_(searchBox),
                g -> g.m_6084_())) {
            if (!hasOpenClaim(claimCounts, golem)) continue;
            double dSq = this.guard.m_20280_(golem);
            if (dSq < nearestDistSq) {
                nearestDistSq = dSq;
                nearest = golem;
            }
        }

        return nearest;
    }

    private boolean canKeepTarget(LivingEntity target) {
        // Dead or removed targets fail before the cache is read, so a cached true never keeps a
        // gone target.
        if (target == null || !target.m_6084_() || target.m_213877_()) return false;
        if (!(this.guard.m_9236_() instanceof ServerLevel serverLevel)) return false;

        // Reuses the verdict only for the same entity id and before the revalidation tick.
        if (target.m_19879_() == cachedTargetId && this.guard.f_19797_ < nextClaimValidationTick) {
            return cachedTargetKeepable;
        }

        boolean keepable = isValidEnemyTarget(serverLevel, target);
        if (keepable && isShareLimitedTarget(target)) {
            // Ranks every allied guard aiming at this entity, plus this guard, by m_20148_. With
            // claimants A, B and C in that order, C gets index 2, which is not below 2, so C gives
            // up the target and A and B keep it. Guards that see the same claimant set therefore
            // agree on who yields.
            List<NationGuardEntity> claimants = getAlliedClaimants(serverLevel, target);
            if (!claimants.contains(this.guard)) claimants.add(this.guard);
            claimants.sort(Comparator.comparing(Entity::m_20148_));
            keepable = claimants.indexOf(this.guard) < MAX_ATTACKERS_PER_TARGET;
        }

        // Ergebnis kurz cachen; nach CLAIM_REVALIDATION_TICKS wird neu geprüft.
        cachedTargetId = target.m_19879_();
        nextClaimValidationTick = this.guard.f_19797_ + CLAIM_REVALIDATION_TICKS;
        cachedTargetKeepable = keepable;
        return keepable;
    }

    private Map<Integer, Integer> buildClaimCounts(ServerLevel serverLevel, AABB combatArea) {
        String myNationId = getMyNationId(serverLevel);
        Map<Integer, Integer> counts = new HashMap<>();
        if (myNationId == null) return counts;

        // Counts, per entity id, the living same-nation guards whose living target is
        // share-limited; this guard is included too if it still has a target.
        for (NationGuardEntity ally : serverLevel.m_6443_(NationGuardEntity.class,
                combatArea.m_82400_(128.0),
                other -> other.m_6084_() && myNationId.equals(getNationId(serverLevel, other)))) {
            LivingEntity claimed = ally.m_5448_();
            if (claimed != null && claimed.m_6084_() && isShareLimitedTarget(claimed)) {
                counts.merge(claimed.m_19879_(), 1, Integer::sum);
            }
        }
        return counts;
    }

    private boolean hasOpenClaim(Map<Integer, Integer> claimCounts, LivingEntity target) {
        // Kinds without a cap always pass; the others pass while fewer than two allies hold them,
        // so a count of 1 passes and a count of 2 fails.
        return !isShareLimitedTarget(target)
                || claimCounts.getOrDefault(target.m_19879_(), 0) < MAX_ATTACKERS_PER_TARGET;
    }

    private List<NationGuardEntity> getAlliedClaimants(ServerLevel serverLevel, LivingEntity target) {
        String myNationId = getMyNationId(serverLevel);
        if (myNationId == null) return new ArrayList<>();

        AABB claimArea = target.m_20191_().m_82400_(256.0);
        // Wrapped in a new ArrayList because canKeepTarget may append this guard and sorts the
        // list in place.
        return new ArrayList<>(serverLevel.m_6443_(NationGuardEntity.class, claimArea,
                other -> other.m_6084_()
                        && other.m_5448_() == target
                        && myNationId.equals(getNationId(serverLevel, other))));
    }

    private boolean isShareLimitedTarget(LivingEntity target) {
        return (target instanceof Villager && !(target instanceof NationGuardEntity)) || target instanceof IronGolem;
    }

    private boolean isValidEnemyTarget(ServerLevel serverLevel, LivingEntity target) {
        String myNationId = getMyNationId(serverLevel);
        if (myNationId == null) return false;

        NationData nd = NationData.get(serverLevel);
        if (target instanceof NationGuardEntity enemyGuard) {
            String enemyNationId = getNationId(serverLevel, enemyGuard);
            // An enemy guard with no resolvable nation, or one from its own nation, is never
            // valid.
            return enemyNationId != null && !enemyNationId.equals(myNationId)
                    && nd.getRelation(myNationId, enemyNationId) == NationRelation.AT_WAR;
        }
        if (target instanceof Villager villager) {
            String homeVillageId = villager.getPersistentData().m_128461_("NationModHomeVillageId");
            VillageData.Village homeVillage = VillageData.get(serverLevel).getVillageById(homeVillageId);
            return homeVillage != null && !homeVillage.nationId.isEmpty()
                    && !homeVillage.nationId.equals(myNationId)
                    && nd.getRelation(myNationId, homeVillage.nationId) == NationRelation.AT_WAR;
        }
        if (target instanceof IronGolem) {
            // Golems count only for a holding guard, and only while the golem stands inside the
            // homeland of its march target village, which must belong to a nation at war with its
            // own.
            if (!this.guard.isHolding()) return false;
            VillageData.Village targetVillage = VillageData.get(serverLevel).getVillageById(
                    this.guard.getMarchTargetVillageId());
            return targetVillage != null
                    && !targetVillage.nationId.equals(myNationId)
                    && nd.getRelation(myNationId, targetVillage.nationId) == NationRelation.AT_WAR
                    && VillageHomeland.contains(serverLevel, targetVillage, target.m_20183_());
        }
        // Monsters are fought only while the guard is neither marching nor holding.
        if (target instanceof Monster) {
            return !this.guard.isMarching() && !this.guard.isHolding();
        }
        // Any other kind of target, set elsewhere, is kept without a nation check.
        return true;
    }

    /** Die Schlacht dieses Guards ist für sein Dorf nicht mehr aktiv → keinen Kampf führen. */
    private boolean isBattleRetreating() {
        if (!(this.guard.m_9236_() instanceof ServerLevel serverLevel)) return false;
        NationData.Battle battle = BattleManager.getBattleForGuard(serverLevel, this.guard);
        // With no battle the guard is not retreating; in a battle, any state other than ACTIVE for
        // its own village counts as retreating.
        return battle != null && battle.stateFor(this.guard.getGuardVillageId()) != NationData.BattleState.ACTIVE;
    }

    private String getMyNationId(ServerLevel serverLevel) {
        String villageId = this.guard.getGuardVillageId();
        if (villageId.isEmpty()) return null;
        VillageData.Village v = VillageData.get(serverLevel).getVillageById(villageId);
        // Returns null instead of an empty id, so callers only test for null.
        return (v != null && !v.nationId.isEmpty()) ? v.nationId : null;
    }

    private String getNationId(ServerLevel serverLevel, NationGuardEntity g) {
        String villageId = g.getGuardVillageId();
        if (villageId.isEmpty()) return null;
        VillageData.Village v = VillageData.get(serverLevel).getVillageById(villageId);
        return (v != null && !v.nationId.isEmpty()) ? v.nationId : null;
    }

    private boolean isInEnemyTerritory(ServerLevel serverLevel, String myNationId, NationData nd) {
        VillageData.Village here = VillageData.get(serverLevel)
                .findVillageContainingOrNear(serverLevel, this.guard.m_20183_());
        // Unclaimed villages, villages of its own nation and nations not at war all count as not
        // enemy territory.
        if (here == null || here.nationId.isEmpty()) return false;
        if (here.nationId.equals(myNationId)) return false;
        return nd.getRelation(myNationId, here.nationId) == NationRelation.AT_WAR;
    }
}
