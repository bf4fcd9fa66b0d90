// Stand-in for Minecraft (not the game): an iron golem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true)); }

    /**
     * Empty; Minecraft records whether a player built it.
     */
    public void m_28887_(boolean created) { }
}
