/*
 * Walks a guard toward the position its battle assigns, while it has no living target and is not
 * returning home. BattleManager.getBattleMovementTarget supplies that point at every check. If the
 * point equals the battle's battlePoint, the guard moves only while farther than 24 blocks; any
 * other point is approached to within 4 blocks. Only the MOVE flag is claimed, so GuardAttackGoal
 * can choose targets while this goal runs.
 */
package net.jalrivia.nationmod.entity.ai;

import java.util.EnumSet;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.BattleManager;
import net.jalrivia.nationmod.village.NationData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

public class GuardBattleGoal extends Goal {
    /**
     * Squared: 576. A guard 20 blocks from the battle point (400) stays put, while one 30 blocks
     * away (900) moves.
     */
    private static final double BATTLE_LINE_RADIUS_SQR = 24.0 * 24.0;
    private static final double RETREAT_TARGET_RADIUS_SQR = 4.0 * 4.0;

    private final NationGuardEntity guard;
    private BlockPos movementTarget;
    private int repathCooldown;

    public GuardBattleGoal(NationGuardEntity guard) {
        this.guard = guard;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // A living target hands control to combat; the movement target is fetched again at every
        // check, so a shifted battle line is followed.
        if (this.guard.isReturningHome() || hasLivingTarget()) return false;
        if (!(this.guard.m_9236_() instanceof ServerLevel serverLevel)) return false;
        movementTarget = BattleManager.getBattleMovementTarget(serverLevel, this.guard);
        return movementTarget != null && shouldMove(serverLevel, movementTarget);
    }

    @Override
    public boolean m_8045_() {
        if (this.guard.isReturningHome() || hasLivingTarget()) return false;
        if (!(this.guard.m_9236_() instanceof ServerLevel serverLevel)) return false;
        movementTarget = BattleManager.getBattleMovementTarget(serverLevel, this.guard);
        return movementTarget != null && shouldMove(serverLevel, movementTarget);
    }

    @Override
    public boolean m_183429_() {
        // Returning true makes m_8037_ run every tick, so the 20-step cooldown counts real ticks.
        return true;
    }

    @Override
    public void m_8056_() {
        repathCooldown = 0;
        moveToTarget();
    }

    @Override
    public void m_8037_() {
        if (repathCooldown > 0) repathCooldown--;
        // Repaths every 20 ticks, or sooner once navigation reports it is done, which picks up a
        // changed movementTarget.
        if (repathCooldown <= 0 || this.guard.m_21573_().m_26571_()) {
            moveToTarget();
            repathCooldown = 20;
        }
    }

    private boolean shouldMove(ServerLevel level, BlockPos target) {
        NationData.Battle battle = BattleManager.getBattleForGuard(level, this.guard);
        if (battle == null) return false;

        // Equality with battlePoint is the only thing that selects the wider radius; every other
        // target uses the 4-block radius.
        boolean activeLine = battle.battlePoint.equals(target);
        double radiusSqr = activeLine ? BATTLE_LINE_RADIUS_SQR : RETREAT_TARGET_RADIUS_SQR;
        return this.guard.m_20183_().m_123331_(target) > radiusSqr;
    }

    private void moveToTarget() {
        if (movementTarget == null) return;
        // Aims at the block centre (x + 0.5, z + 0.5) at speed factor 1.0.
        this.guard.m_21573_().m_26519_(
                movementTarget.m_123341_() + 0.5,
                movementTarget.m_123342_(),
                movementTarget.m_123343_() + 0.5,
                1.0
        );
    }

    private boolean hasLivingTarget() {
        return this.guard.m_5448_() != null && this.guard.m_5448_().m_6084_();
    }
}
