// Stand-in for Minecraft (not the game): the cause of damage, with the entity responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity attacker) {
    public Entity m_7639_() { return attacker; }

    public static DamageSource explosion(Entity source) { return new DamageSource("explosion", source); }
}
