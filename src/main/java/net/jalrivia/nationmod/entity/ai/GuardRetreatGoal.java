package net.jalrivia.nationmod.entity.ai;

import java.util.EnumSet;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.BattleManager;
import net.jalrivia.nationmod.village.VillageData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Picks up guards whose health is critically low and retreats them to the
 * nearest friendly village bell (a village under the same nation).
 *
 * Triggers when: health <= RETREAT_HP_THRESHOLD (8 HP = 4 hearts).
 * Target:        the bell block of the nearest same-nation village.
 *
 * Retreat is suppressed during formal battles: when
 * BattleManager.getBattleForGuard() returns non-null, the guard stays in
 * the fight.
 */
public class GuardRetreatGoal extends Goal {

    private static final float  RETREAT_HP_THRESHOLD = 8.0f;  // 4 hearts
    private static final int    RETREAT_CHECK_INTERVAL_TICKS = 60; // re-evaluate every 3 s

    private final NationGuardEntity guard;
    private int retreatCheckCooldown = 0;
    /**
     * Set for the whole retreat. It blocks a second start and is required for the goal to keep
     * running.
     */
    private boolean isRetreating = false;

    public GuardRetreatGoal(NationGuardEntity guard) {
        this.guard = guard;
        // TARGET is claimed too, so goals using that flag cannot run while the guard flees.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (guard.isReturningHome()) return false;

        // Already retreating — don't start again.
        if (isRetreating) return false;

        // Throttle HP checks.
        if (retreatCheckCooldown > 0) {
            retreatCheckCooldown--;
            return false;
        }
        // Reset before the check, so HP is tested at most once every 61 calls while the guard is
        // not retreating.
        retreatCheckCooldown = RETREAT_CHECK_INTERVAL_TICKS;

        return shouldRetreat();
    }

    @Override
    public boolean m_8045_() {
        // Continue while retreating and the path is not finished.
        return isRetreating && !guard.isReturningHome() && !guard.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        isRetreating = true;
        guard.m_6710_(null); // clear the current attack target
        if (!(guard.m_9236_() instanceof ServerLevel level)) return;
        BlockPos retreatTarget = findNearestFriendlyVillageBell(level);
        if (retreatTarget == null) return;
        guard.m_21573_().m_26519_(
                retreatTarget.m_123341_(), retreatTarget.m_123342_(), retreatTarget.m_123343_(), 1.0);
    }

    @Override
    public void m_8041_() {
        isRetreating = false;
        // After a retreat, the next HP check is 120 calls away instead of 60.
        retreatCheckCooldown = 120; // longer cooldown after a retreat ends
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    private boolean shouldRetreat() {
        // Never retreat during a formal nation battle.
        if (guard.m_9236_() instanceof ServerLevel level
                && BattleManager.getBattleForGuard(level, guard) != null) return false;
        return guard.m_21223_() <= RETREAT_HP_THRESHOLD;
    }

    /**
     * Finds the bell block position of the nearest village belonging to the
     * same nation as this guard's home village, falling back to the home bell.
     *
     * @return bell position, or {@code null} if the guard has no known home village.
     */
    private BlockPos findNearestFriendlyVillageBell(ServerLevel level) {
        String villageId = guard.getGuardVillageId();
        if (villageId.isEmpty()) return null;

        VillageData vdata = VillageData.get(level);
        VillageData.Village home = vdata.getVillageById(villageId);
        if (home == null) return null;

        String myNationId = home.nationId;
        BlockPos nearest  = home.bellPos; // fallback: own bell
        double nearestDist = Double.MAX_VALUE;

        for (VillageData.Village v : vdata.getVillages()) {
            // A home village without a nation has only its own bell.
            if (!v.nationId.equals(myNationId) || (myNationId.isEmpty() && v != home)) continue;
            // Squared distance is enough for picking the minimum.
            double dist = guard.m_20183_().m_123331_(v.bellPos);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = v.bellPos;
            }
        }
        return nearest;
    }
}
