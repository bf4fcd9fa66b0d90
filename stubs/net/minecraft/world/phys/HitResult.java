// Stand-in for Minecraft (not the game): where a projectile hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record HitResult(Vec3 location, Entity entity) { }
