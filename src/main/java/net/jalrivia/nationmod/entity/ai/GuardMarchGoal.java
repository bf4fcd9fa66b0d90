package net.jalrivia.nationmod.entity.ai;

import java.util.EnumSet;
import java.util.List;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.GeneralManager;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Controls guard movement when in RALLYING or MARCHING state.
 *
 * RALLYING state:
 *   The guard navigates to its village's General/bell and waits until enough
 *   of the village's guards have gathered there or RALLY_MAX_TICKS expires.
 *   Only after that does it transition to MARCHING.
 *
 * MARCHING state:
 *   The guard pathfinds toward the target village's bell. As soon as this
 *   guard or any other marching guard of its village is inside the target
 *   border, all marching guards of the village switch to HOLDING and the
 *   target village is alerted.
 */
public class GuardMarchGoal extends Goal {

    /** Maximum ticks to wait for the rally force before marching anyway. */
    private static final int RALLY_MAX_TICKS = 160;   // 8 seconds at 20 TPS
    /** Guards within this radius of the general count as "assembled". */
    private static final double RALLY_GATHER_RADIUS = 8.0;
    /** Fraction of guards that must be nearby before rally counts as ready. */
    private static final double RALLY_READY_THRESHOLD = 0.75;

    private final NationGuardEntity guard;
    private int rallyTicksRemaining = 0;

    public GuardMarchGoal(NationGuardEntity guard) {
        this.guard = guard;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Order matters: the plain state checks run first, so only a guard that is actually marching
     * can be sent home by the capital-order check below.
     */
    @Override
    public boolean m_8036_() {
        if (guard.isReturningHome()) return false;
        if (guard.isHolding()) return false;                // holding goal handles this
        if (guard.m_5448_() != null && guard.m_5448_().m_6084_()) return false;
        if (!guard.isMarching()) return false;

        // Priority 1 — Capital order blocks this attacker: cancel and go home.
        if (isCapitalOrderBlockingAttack()) {
            // The march is cleared and the return-home flag is set here, so the return-home goal
            // takes over on later ticks.
            clearMarchAndReturnHome();
            return false;
        }

        // Priority 2 — Home village under attack: do not start marching.
        if (isHomeVillageUnderAttack()) return false;

        return true;
    }

    /**
     * Same gates as before starting, except that an attack on the home village now also aborts the
     * march and sends the guard home instead of only holding it back.
     */
    @Override
    public boolean m_8045_() {
        if (guard.isReturningHome()) return false;
        if (guard.isHolding()) return false;
        // A live target pauses the march without clearing it. The guard resumes marching once the
        // target is gone.
        if (guard.m_5448_() != null && guard.m_5448_().m_6084_()) return false;
        if (!guard.isMarching()) return false;
        if (isCapitalOrderBlockingAttack()) { clearMarchAndReturnHome(); return false; }
        if (isHomeVillageUnderAttack()) { clearMarchAndReturnHome(); return false; }
        return true;
    }

    /**
     * A guard that restarts this goal while still RALLYING gets a fresh 160-tick wait.
     */
    @Override
    public void m_8056_() {
        // If entering RALLYING state, initialise the gather timeout.
        if ("RALLYING".equals(guard.getMarchState())) {
            this.rallyTicksRemaining = RALLY_MAX_TICKS;
        } else {
            this.rallyTicksRemaining = 0;
        }
    }

    @Override
    public void m_8041_() {
        // Navigation is left alone once the guard is HOLDING. Any other exit stops the current
        // path.
        if (!guard.isHolding()) {
            guard.m_21573_().m_26573_();
        }
    }

    /**
     * Returning true keeps rallyTicksRemaining in step with game ticks.
     */
    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        // March logic reads saved village data and only runs on the server side.
        if (!(guard.m_9236_() instanceof ServerLevel level)) return;
        switch (guard.getMarchState()) {
            case "RALLYING" -> tickRally(level);
            case "MARCHING" -> tickMarch(level);
            default -> { /* IDLE — goal should not be active in IDLE, but guard defensively */ }
        }
    }

    // ── RALLYING phase ────────────────────────────────────────────────────────

    private void tickRally(ServerLevel level) {
        // Decremented before any early exit, so the timeout also advances on ticks that end the
        // rally.
        rallyTicksRemaining--;

        // Find our village's General or bell block.
        String villageId = guard.getGuardVillageId();
        // Without a home village there is no gather point, so the guard skips the rally and
        // marches at once.
        if (villageId.isEmpty()) { transitionToMarch(); return; }
        VillageData.Village village = VillageData.get(level).getVillageById(villageId);
        if (village == null) { transitionToMarch(); return; }

        BlockPos generalPos = GeneralManager.getGeneralOrBellPos(level, village);

        // Navigate toward the gather point if not yet there.
        if (guard.m_20183_().m_123331_(generalPos) > RALLY_GATHER_RADIUS * RALLY_GATHER_RADIUS
                && guard.m_21573_().m_26571_()) {
            guard.m_21573_().m_26519_(
                    generalPos.m_123341_() + 0.5, generalPos.m_123342_(),
                    generalPos.m_123343_() + 0.5, 0.9);
        }

        // Transition to MARCHING once rally is force-assembled or timed out.
        boolean timedOut = rallyTicksRemaining <= 0;
        boolean forceAssembled = isForceAssembled(level, village, generalPos);
        // Either condition is enough. For example, with 5 village guards found and 4 within range
        // (ceil of 3.75), the rally ends early.
        if (timedOut || forceAssembled) {
            transitionToMarch();
        }
    }

    /**
     * Returns true when at least {@link #RALLY_READY_THRESHOLD} of the
     * village's deployed guards are within {@link #RALLY_GATHER_RADIUS} of
     * the General — meaning the force is ready to leave.
     */
    private boolean isForceAssembled(ServerLevel level, VillageData.Village village, BlockPos generalPos) {
        // Counts every living guard of the village within 128 blocks horizontally and 32
        // vertically of the gather point, whatever its march state. This guard is counted too when
        // it is inside the box.
        List<NationGuardEntity> all = level.m_6443_(NationGuardEntity.class,
                new AABB(
                        generalPos.m_123341_() - 128, generalPos.m_123342_() - 32, generalPos.m_123343_() - 128,
                        generalPos.m_123341_() + 128, generalPos.m_123342_() + 32, generalPos.m_123343_() + 128),
                g -> g.m_6084_() && village.id.equals(g.getGuardVillageId()));
        if (all.isEmpty()) return true; // No other guards — nothing to wait for.

        long near = all.stream()
                .filter(g -> g.m_20183_().m_123331_(generalPos)
                        <= RALLY_GATHER_RADIUS * RALLY_GATHER_RADIUS)
                .count();
        // The threshold rounds up: 4 guards need 3, 5 guards need 4 (3.75 becomes 4), and a lone
        // guard needs 1.
        return near >= (long) Math.ceil(all.size() * RALLY_READY_THRESHOLD);
    }

    /**
     * Only this guard changes state here. Other rallying guards time out or see the force
     * assembled on their own ticks.
     */
    private void transitionToMarch() {
        guard.setMarchState("MARCHING");
        rallyTicksRemaining = 0;
        // Path toward the target will be established on the next MARCHING tick.
        guard.m_21573_().m_26573_();
    }

    // ── MARCHING phase ────────────────────────────────────────────────────────

    private void tickMarch(ServerLevel level) {
        // An empty or unknown target drops the guard back to IDLE without sending it home.
        String targetVillageId = guard.getMarchTargetVillageId();
        if (targetVillageId.isEmpty()) {
            clearMarch();
            return;
        }

        VillageData.Village targetVillage = VillageData.get(level).getVillageById(targetVillageId);
        if (targetVillage == null) {
            clearMarch();
            return;
        }

        // Check if ANY of our marching guards has reached the target village.
        if (isAnyGuardInsideBorder(level, targetVillage)) {
            // The first guard of the village inside the border stops the whole group, each member
            // wherever it stands.
            transitionToHolding(level, targetVillage);
            return;
        }

        // If this guard itself has crossed the border, stop and hold.
        if (VillageHomeland.contains(level, targetVillage, guard.m_20183_())) {
            transitionToHolding(level, targetVillage);
            return;
        }

        // Otherwise, navigate toward the target's bell.
        if (guard.m_21573_().m_26571_()) {
            BlockPos bell = targetVillage.bellPos;
            guard.m_21573_().m_26519_(
                    bell.m_123341_() + 0.5, bell.m_123342_(), bell.m_123343_() + 0.5, 0.9);
        }
    }

    /**
     * Only marching guards of our village within 32 blocks of the target's border box are scanned.
     */
    private boolean isAnyGuardInsideBorder(ServerLevel level, VillageData.Village targetVillage) {
        String myVillageId = guard.getGuardVillageId();
        if (myVillageId.isEmpty()) return false;

        AABB targetBorder = VillageHomeland.createArea(level, targetVillage.bellPos);
        List<NationGuardEntity> ourGuards = level.m_6443_(
                NationGuardEntity.class,
                targetBorder.m_82400_(32.0),
                g -> g.m_6084_()
                        && myVillageId.equals(g.getGuardVillageId())
                        && g.isMarching());

        for (NationGuardEntity g : ourGuards) {
            // The inflated box only narrows the search. VillageHomeland.contains decides actual
            // membership.
            if (VillageHomeland.contains(level, targetVillage, g.m_20183_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switch every guard from our village that is currently MARCHING or already
     * HOLDING to the HOLDING state and stop its movement.
     */
    private void transitionToHolding(ServerLevel level, VillageData.Village targetVillage) {
        String myVillageId = guard.getGuardVillageId();
        // Without a home village id the group cannot be identified, so nothing changes and no
        // alert is sent.
        if (myVillageId.isEmpty()) return;

        // Guards that are already HOLDING are matched as well, so a repeated call only stops them
        // again.
        AABB searchArea = VillageHomeland.createArea(level, targetVillage.bellPos)
                .m_82400_(128.0); // Wide enough to catch all around the border
        List<NationGuardEntity> allAttackers = level.m_6443_(
                NationGuardEntity.class,
                searchArea,
                g -> g.m_6084_()
                        && myVillageId.equals(g.getGuardVillageId())
                        && (g.isMarching() || g.isHolding()));

        for (NationGuardEntity attacker : allAttackers) {
            attacker.setMarchState("HOLDING");
            attacker.m_21573_().m_26573_(); // Stop in place
        }

        // Alert the defender village.
        NationGuardEntity.alertVillageToEnemyNation(
                level, targetVillage.id, myVillageId);
    }

    /**
     * Returns true when a living guard from a village whose nation is at war
     * with our nation is inside our home village's border.
     */
    private boolean isHomeVillageUnderAttack() {
        // Off the server side, or with no home village or nation, the home village is treated as
        // not under attack.
        if (!(guard.m_9236_() instanceof ServerLevel level)) return false;
        String myVillageId = guard.getGuardVillageId();
        if (myVillageId.isEmpty()) return false;
        VillageData.Village myVillage = VillageData.get(level).getVillageById(myVillageId);
        if (myVillage == null || myVillage.nationId.isEmpty()) return false;

        AABB homeBorder = VillageHomeland.createArea(level, myVillage.bellPos);
        List<NationGuardEntity> enemyGuards = level.m_6443_(
                NationGuardEntity.class, homeBorder, g -> {
                    // Own guards, and guards without a village or nation, never count. Only AT_WAR
                    // counts as hostile, not any other relation.
                    if (!g.m_6084_() || myVillageId.equals(g.getGuardVillageId())) return false;
                    String theirVillageId = g.getGuardVillageId();
                    if (theirVillageId.isEmpty()) return false;
                    VillageData.Village theirVillage = VillageData.get(level).getVillageById(theirVillageId);
                    if (theirVillage == null || theirVillage.nationId.isEmpty()) return false;
                    return NationData.get(level).getRelation(myVillage.nationId, theirVillage.nationId)
                            == NationRelation.AT_WAR;
                });
        return !enemyGuards.isEmpty();
    }

    /**
     * Returns true when the guard's village is not allowed to initiate an
     * attack, or when its village cannot be resolved.
     */
    private boolean isCapitalOrderBlockingAttack() {
        // When the level or home village cannot be resolved, the march is treated as blocked and
        // the guard is sent home.
        if (!(guard.m_9236_() instanceof ServerLevel level)) return true; // safe default
        String myVillageId = guard.getGuardVillageId();
        if (myVillageId.isEmpty()) return true;
        VillageData.Village myVillage = VillageData.get(level).getVillageById(myVillageId);
        if (myVillage == null) return true;
        // If the village CAN initiate attacks, no capital restriction applies.
        return !GeneralManager.canVillageInitiateAttack(NationData.get(level), myVillage);
    }

    /** Abort the march and return to IDLE without changing return-home. */
    private void clearMarch() {
        guard.setMarchState("IDLE");
        guard.setMarchTargetVillageId("");
    }

    /**
     * Abort the march and trigger a homeward retreat.
     * Used when a capital order forbids further attacks or the home village
     * is under attack.
     */
    private void clearMarchAndReturnHome() {
        clearMarch();
        guard.setReturningHome(true);
    }
}
