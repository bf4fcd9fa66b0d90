/*
 * Pins the guard's villager profession to one of two allowed values. The goal runs without
 * stopping and checks the profession every hundred ticks, resetting it and erasing one brain
 * memory when it has drifted.
 */
package net.jalrivia.nationmod.entity.ai;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.VillagerProfession;

public class GuardJobPreventionGoal extends Goal {

    private final NationGuardEntity guard;

    public GuardJobPreventionGoal(NationGuardEntity guard) {
        this.guard = guard;
    }

    @Override
    public boolean m_8036_() { return true; }

    @Override
    public boolean m_8045_() { return true; }

    // Ticked every tick, so the check below sees every multiple of 100.
    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        // Work happens only when the counter is a multiple of 100, such as 0, 100 or 200. Every
        // other tick returns at once.
        if (guard.f_19797_ % 100 != 0) return;
        VillagerProfession profession = guard.m_7141_().m_35571_();
        if (profession != VillagerProfession.f_35585_
                && profession != VillagerProfession.f_35596_) {
            // Any other profession is swapped for the first allowed one in a rebuilt copy of the
            // guard's data.
            guard.m_34375_(guard.m_7141_().m_35565_(VillagerProfession.f_35585_));
            guard.m_6274_().m_21936_(MemoryModuleType.f_26360_);
        }
    }
}
