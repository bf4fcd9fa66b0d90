// Stand-in for Minecraft (not the game): picks the nearest living entity of a class within follow range as the target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private T found;

    /**
     * mustSee is ignored; Minecraft requires sight when it is set.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob;
        this.targetType = targetType;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    private double range() { return mob.getAttributeValue(Attributes.f_22277_); }

    @Override public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(10) != 0) return false;
        // Searches range on all axes; Minecraft's box extends only 4 blocks vertically.
        found = mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82400_(range()), LivingEntity::m_6084_).stream()
                .filter(e -> e != mob)
                .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return found != null;
    }

    @Override public boolean m_8045_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_() && mob.m_20280_(t) <= range() * range();
    }

    @Override public void m_8056_() { mob.m_6710_(found); }
    @Override public void m_8041_() { mob.m_6710_(null); }
}
