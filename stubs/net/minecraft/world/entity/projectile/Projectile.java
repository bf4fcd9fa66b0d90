// Stand-in for Minecraft (not the game): a flying entity: moves by its velocity each tick and hits the first entity or block in its way.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { this.owner = owner; }

    protected float m_6884_() { return 0.99F; }
    protected double gravity() { return 0.0; }
    protected void m_6532_(HitResult result) { m_146870_(); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Checks only entities touching the box at the new position, and then only the block at
        // the end point; Minecraft traces the whole path moved this tick.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_(), LivingEntity::m_6084_)) {
            if (e != owner) { m_6532_(new HitResult(to, e)); return; }
        }
        if (!m_9236_().m_46859_(BlockPos.m_274446_(to)) || to.f_82480_ < -64) {
            m_6532_(new HitResult(to, null));
            return;
        }
        m_20256_(m_20184_().m_82490_(m_6884_()).m_82520_(0, -gravity(), 0));
        if (f_19797_ > 1200) m_146870_();
    }
}
