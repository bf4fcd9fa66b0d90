package net.jalrivia.nationmod.entity.ai;

import java.util.EnumSet;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * Guards wander randomly inside their village's protected border (speed 0.5).
 *
 * When a guard is HOLDING at an enemy border it patrols inside the enemy
 * village's area instead, and with a much shorter cooldown between walks.
 */
public class GuardPatrolGoal extends Goal {

    /** Ticks between patrols while inside own village. */
    private static final int MIN_PATROL_COOLDOWN_TICKS    = 800;
    private static final int RANDOM_PATROL_COOLDOWN_TICKS = 800;

    /**
     * How long (ticks) a cached patrol AABB is valid before it's regenerated.
     */
    private static final int AREA_REFRESH_TICKS = 20 * 60;

    /**
     * Radius (blocks) around the guard's current position used to pick
     * random local patrol points.
     */
    private static final double LOCAL_PATROL_RADIUS = 24.0;

    private final NationGuardEntity guard;
    private double targetX, targetY, targetZ;
    private int cooldown;

    /** Cached border AABB, regenerated every AREA_REFRESH_TICKS. */
    private String cachedVillageId = "";
    private AABB cachedArea;
    /**
     * Together with the null cachedArea, this makes the first lookup always build the box.
     */
    private int cachedAreaAtTick = -AREA_REFRESH_TICKS;

    public GuardPatrolGoal(NationGuardEntity guard) {
        this.guard = guard;
        // Stagger cooldowns so not all guards patrol at the same tick.
        this.cooldown = 100 + guard.m_217043_().m_188503_(200);
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (guard.isReturningHome()) return false;
        if (guard.isMarching())      return false;
        // Any target, even a dead one, blocks patrolling.
        if (guard.m_5448_() != null) return false;

        // Counts down only while the checks above pass, so time spent marching, returning home or
        // fighting does not use it up.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }

        // Fills targetX/Y/Z, which the start step then walks to.
        return pickPatrolPoint();
    }

    @Override
    public boolean m_8045_() {
        // Ends when the path finishes. The cooldown is then reset on stop.
        return !guard.isReturningHome()
                && !guard.isMarching()
                && guard.m_5448_() == null
                && !guard.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        guard.m_21573_().m_26519_(targetX, targetY, targetZ, 0.5);
    }

    @Override
    public void m_8041_() {
        // While holding, the next walk comes after 20 ticks plus a random amount bounded by 40,
        // instead of the 800-tick minimum.
        if (guard.isHolding()) {
            // Walk the border frequently while holding.
            this.cooldown = 20 + guard.m_217043_().m_188503_(40);
        } else {
            // The random part is bounded by RANDOM_PATROL_COOLDOWN_TICKS on top of the 800-tick
            // minimum.
            this.cooldown = MIN_PATROL_COOLDOWN_TICKS + guard.m_217043_().m_188503_(RANDOM_PATROL_COOLDOWN_TICKS);
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private boolean pickPatrolPoint() {
        // When holding, use the enemy village border, else own village.
        String villageId = guard.isHolding()
                ? guard.getMarchTargetVillageId()
                : guard.getGuardVillageId();
        if (villageId.isEmpty()) return false;

        if (!(guard.m_9236_() instanceof ServerLevel level)) return false;
        VillageData data = VillageData.get(level);
        VillageData.Village village = data.getVillageById(villageId);
        if (village == null) return false;

        // Cached border AABB avoids a new object every call.
        AABB area = getCachedArea(level, village);

        // Local patrol: pick a random offset from the guard's current position
        // so guards stay in their sector of the village.
        double x = guard.m_20185_() + (guard.m_217043_().m_188500_() * 2.0 - 1.0) * LOCAL_PATROL_RADIUS;
        double z = guard.m_20189_() + (guard.m_217043_().m_188500_() * 2.0 - 1.0) * LOCAL_PATROL_RADIUS;

        // Clamp to the border AABB so guards never stray outside.
        this.targetX = clamp(x, area.f_82288_ + 1.0, area.f_82291_ - 1.0);
        this.targetY = guard.m_20186_();
        this.targetZ = clamp(z, area.f_82290_ + 1.0, area.f_82293_ - 1.0);

        return true;
    }

    /**
     * Returns the cached border AABB for {@code village}, regenerating it
     * when the village changes or the TTL has elapsed.
     */
    private AABB getCachedArea(ServerLevel level, VillageData.Village village) {
        // Rebuilt when the village changes, such as switching between home and the hold target, or
        // after 1200 ticks, so border changes show up within a minute.
        if (cachedArea == null
                || !village.id.equals(cachedVillageId)
                || guard.f_19797_ - cachedAreaAtTick >= AREA_REFRESH_TICKS) {
            cachedVillageId = village.id;
            cachedArea = VillageHomeland.createArea(level, village.bellPos);
            cachedAreaAtTick = guard.f_19797_;
        }
        return cachedArea;
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
