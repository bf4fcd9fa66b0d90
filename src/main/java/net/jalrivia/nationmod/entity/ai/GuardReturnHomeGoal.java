/*
 * Walks a guard whose returning-home flag is set back to a home village and clears the flag once
 * it stands inside that village's homeland area. The home is the stored return target, or the
 * guard's own village when no target is stored. Starting the goal resets the march state, then
 * each tick checks for arrival and otherwise re-issues the path to the bell.
 */
package net.jalrivia.nationmod.entity.ai;

import java.util.EnumSet;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

public class GuardReturnHomeGoal extends Goal {

    private final NationGuardEntity guard;
    private int repathCooldown;

    public GuardReturnHomeGoal(NationGuardEntity guard) {
        this.guard = guard;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        return guard.isReturningHome();
    }

    @Override
    public boolean m_8045_() {
        return guard.isReturningHome();
    }

    @Override
    public void m_8056_() {
        guard.m_6710_(null);      // don't chase anything on the way home
        // Setting IDLE and clearing the target stops GuardMarchGoal and GuardPatrolGoal from
        // treating the guard as marching after it arrives.
        guard.setMarchState("IDLE");
        guard.setMarchTargetVillageId("");
        repathCooldown = 0;
        moveHome();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (hasReachedHome()) {
            // Arrived — clear flag and go back to normal patrolling.
            guard.setReturningHome(false);
            // Clearing the stored target makes a later return fall back to the guard's own village
            // in getHomeVillage.
            guard.setReturnTargetVillageId("");
            guard.m_21573_().m_26573_();
            return;
        }

        // The cooldown is set to 20 after each re-path, so the path is re-issued about once every
        // 20 ticks, or sooner when the current path reports done.
        if (repathCooldown > 0) repathCooldown--;
        if (repathCooldown <= 0 || guard.m_21573_().m_26571_()) {
            moveHome();
            repathCooldown = 20;
        }
    }

    @Override
    public void m_8041_() {
        // If the goal stops before arrival, the flag stays set, so m_8036_ starts the goal again
        // on a later check.
        if (hasReachedHome()) {
            guard.setReturningHome(false);
        }
    }

    private void moveHome() {
        if (!(guard.m_9236_() instanceof ServerLevel level)) return;
        VillageData.Village home = getHomeVillage(level);
        // An unknown home leaves the guard without a path, so the flag and the target are cleared.
        if (home == null) {
            guard.setReturningHome(false);
            guard.setReturnTargetVillageId("");
            return;
        }
        BlockPos bell = home.bellPos;
        guard.m_21573_().m_26519_(
                bell.m_123341_() + 0.5, bell.m_123342_(), bell.m_123343_() + 0.5, 0.8);
    }

    private boolean hasReachedHome() {
        if (!(guard.m_9236_() instanceof ServerLevel level)) return false;
        VillageData.Village home = getHomeVillage(level);
        return home != null && VillageHomeland.contains(level, home, guard.m_20183_());
    }

    /**
     * The village stored as the guard's return target, falling back to the
     * guard's own village id.
     */
    private VillageData.Village getHomeVillage(ServerLevel level) {
        String villageId = guard.getReturnTargetVillageId();
        if (villageId.isEmpty()) villageId = guard.getGuardVillageId();
        if (villageId.isEmpty()) return null;
        return VillageData.get(level).getVillageById(villageId);
    }
}
