// Stand-in for Minecraft (not the game): a large fireball: pushed by its acceleration, explodes where it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends Projectile implements ItemSupplier {
    public double f_36813_, f_36814_, f_36815_;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }

    protected boolean m_5931_() { return true; }

    public ItemStack getItem() { return new ItemStack(Items.FIRE_CHARGE); }

    @Override
    public void m_8119_() {
        m_20256_(m_20184_().m_82520_(f_36813_, f_36814_, f_36815_));
        super.m_8119_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (!m_9236_().f_46443_) {
            // Power fixed at 1, fire always on; Minecraft uses its explosion power and the mob
            // griefing rule.
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 1.0F, true, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }
}
