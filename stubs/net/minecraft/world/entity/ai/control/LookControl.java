// Stand-in for Minecraft (not the game): turns a mob to look at a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24946_(double x, double y, double z) {
        mob.setYRot((float) Math.toDegrees(Math.atan2(-(x - mob.m_20185_()), z - mob.m_20189_())));
    }
}
