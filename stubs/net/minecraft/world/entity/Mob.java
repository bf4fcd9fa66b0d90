// Stand-in for Minecraft (not the game): a living entity driven by goals: navigation, target, look control, memories.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Brain brain = new Brain();
    private final RandomSource random = RandomSource.m_216327_();
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_8099_();
    }

    protected void m_8099_() { }
    protected void m_8024_() { }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public Brain m_6274_() { return brain; }
    public RandomSource m_217043_() { return random; }

    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity t) { target = t; }

    public void m_21409_(EquipmentSlot slot, float chance) { }
    /** Kept in the world however far the players are; nothing despawns in this world anyway. */
    public void m_21530_() { }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    /** A melee hit with this mob's attack damage. */
    public boolean doHurtTarget(Entity target) {
        return target instanceof LivingEntity living && m_9236_() instanceof ServerLevel level
                && living.m_6469_(level.m_269111_().mobAttack(this), (float) getAttributeValue(Attributes.f_22281_));
    }

    @Override
    protected void aiStep() {
        if (m_9236_().f_46443_) return;
        m_8024_();
        // Every second tick is a full one, offset by the entity id so that mobs take turns.
        boolean full = (f_19797_ + m_19879_()) % 2 == 0;
        f_21346_.tick(full);
        f_21345_.tick(full);
        navigation.tick();
    }
}
