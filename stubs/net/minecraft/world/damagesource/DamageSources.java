// Stand-in for Minecraft (not the game): the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource m_269064_() { return new DamageSource("generic", null); }
    public DamageSource mobAttack(Entity attacker) { return new DamageSource("mob", attacker); }
    public DamageSource playerAttack(Entity attacker) { return new DamageSource("player", attacker); }
}
