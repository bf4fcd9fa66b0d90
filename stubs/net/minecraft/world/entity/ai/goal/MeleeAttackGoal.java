// Stand-in for Minecraft (not the game): walks to the target and hits it when in reach, once per attack cooldown.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class MeleeAttackGoal extends Goal {
    private final Mob mob;
    private final double speed;
    private int cooldown;

    /**
     * followUnseen is ignored; Minecraft uses it for chasing unseen targets.
     */
    public MeleeAttackGoal(Mob mob, double speed, boolean followUnseen) {
        this.mob = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override public void m_8056_() { mob.m_21573_().m_5624_(mob.m_5448_(), speed); }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
    @Override public boolean m_183429_() { return true; }

    @Override public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        mob.m_21563_().m_24946_(t.m_20185_(), t.m_20188_(), t.m_20189_());
        mob.m_21573_().m_5624_(t, speed);
        cooldown = Math.max(cooldown - 1, 0);
        double w = mob.m_20191_().f_82291_ - mob.m_20191_().f_82288_;
        // Adds a fixed 1.0 where Minecraft adds the target's width.
        double reach = 4.0 * w * w + 1.0;
        if (cooldown == 0 && mob.m_20280_(t) <= reach) {
            cooldown = 20;
            mob.doHurtTarget(t);
        }
    }
}
