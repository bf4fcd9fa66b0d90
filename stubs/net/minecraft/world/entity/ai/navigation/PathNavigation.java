// Stand-in for Minecraft (not the game): moves a mob in a straight line toward a point or an entity, a step each tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private Entity followed;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always true with no path search; Minecraft returns false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.followed = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity e, double speed) {
        m_26519_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed);
        this.followed = e;
        return true;
    }

    public boolean m_26571_() { return target == null; }
    public void m_26573_() { target = null; followed = null; }

    public void tick() {
        if (followed != null) {
            if (!followed.m_6084_()) { m_26573_(); return; }
            target = followed.m_20182_();
        }
        if (target == null) return;
        Vec3 to = target.m_82546_(mob.m_20182_());
        double dist = to.m_82553_();
        double step = speed * mob.getAttributeValue(Attributes.f_22279_) * 0.5;
        if (dist <= Math.max(step, 0.5)) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            if (followed == null) target = null;
            return;
        }
        // Steps straight through blocks; Minecraft follows a computed path.
        Vec3 next = mob.m_20182_().m_82549_(to.m_82490_(step / dist));
        mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)));
    }
}
