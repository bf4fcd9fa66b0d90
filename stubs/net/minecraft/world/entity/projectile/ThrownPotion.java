// Stand-in for Minecraft (not the game): a thrown potion; a water potion puts out fire around where it lands.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownPotion extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.f_41583_;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    public ThrownPotion(Level level, LivingEntity thrower) {
        this(EntityType.POTION, level);
        m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
        m_5602_(thrower);
    }

    public void m_37446_(ItemStack stack) { item = stack; }
    public ItemStack getItem() { return item; }

    public void m_6686_(double dx, double dy, double dz, float speed, float spread) {
        Vec3 dir = new Vec3(dx, dy, dz).m_82541_();
        double s = 0.0075 * spread;
        m_20256_(dir.m_82520_(rand() * s, rand() * s, rand() * s).m_82490_(speed));
    }

    private double rand() { return m_9236_().m_213780_().m_188500_() * 2 - 1; }

    @Override protected double gravity() { return 0.05; }

    @Override
    protected void m_6532_(HitResult result) {
        // Only water potions act, and only by clearing these blocks in the 3×3×3 cube round the
        // landing block; Minecraft also applies other potions' effects and douses burning
        // entities.
        if (item.m_41782_() && item.m_41783_().m_128461_("Potion").equals("minecraft:water")) {
            BlockPos centre = BlockPos.m_274446_(result.location());
            for (BlockPos p : BlockPos.m_121940_(centre.m_7918_(-1, -1, -1), centre.m_7918_(1, 1, 1))) {
                if (m_9236_().m_8055_(p).m_60713_(Blocks.f_50083_) || m_9236_().m_8055_(p).m_60713_(Blocks.f_50084_)) {
                    m_9236_().m_46597_(p, Blocks.f_50016_.m_49966_());
                }
            }
        }
        m_146870_();
    }
}
