package net.jalrivia.nationmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Large fireball that is pulled down a little each tick and explodes on impact
 * without starting fires.
 */
public class NationBombardmentFireballEntity extends LargeFireball {

    /** Extra downward acceleration applied each tick. */
    public static final double GRAVITY = 0.012;

    public NationBombardmentFireballEntity(EntityType<? extends NationBombardmentFireballEntity> type,
                                           Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only while still alive, so a projectile already removed on impact is not pushed further.
        if (m_6084_()) {
            // Apply our own little bit of gravity on top of the base flight
            // physics so the flight path bends into an arc.
            m_20256_(m_20184_().m_82520_(0.0, -GRAVITY, 0.0));
        }
    }

    @Override
    protected float m_6884_() {
        // No air drag on the flight speed.
        return 1.0F;
    }

    @Override
    protected boolean m_5931_() {
        // Not shown as burning while in flight.
        return false;
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Server side: explode without fire, then remove the projectile.
        if (!m_9236_().f_46443_) {
            // Power 3.0 with the MOB interaction, so block damage follows the mob griefing rule.
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(),
                    3.0F, false, Level.ExplosionInteraction.MOB);
            // Removed right away so the same fireball cannot explode again on a later tick.
            m_146870_();
        }
    }
}
