// Stand-in for Minecraft (not the game): a kind of entity: factory, size and id.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final List<EntityType<?>> VANILLA = new ArrayList<>();
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<ZombieVillager> f_20530_ = vanilla("zombie_villager", ZombieVillager::new, 0.6F, 1.95F);
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, 1.4F, 2.7F);
    public static final EntityType<Player> PLAYER = vanilla("player", (t, l) -> null, 0.6F, 1.8F);
    public static final EntityType<ThrownPotion> POTION = vanilla("potion", (t, l) -> new ThrownPotion(t, l), 0.25F, 0.25F);

    private final EntityFactory<T> factory;
    private final String id;
    final float width, height;

    private EntityType(EntityFactory<T> factory, String id, float width, float height) {
        this.factory = factory;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> f, float w, float h) {
        EntityType<T> type = new EntityType<>(f, "minecraft:" + name, w, h);
        VANILLA.add(type);
        return type;
    }

    public String getId() { return id; }

    public T m_20615_(Level level) { return factory.create(this, level); }

    @Override public String toString() { return id; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * Drops the category, which the game keeps for spawn caps and despawning.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float w, float h) { width = w; height = h; return this; }
        /** Tracking range in chunks; only the client uses it. */
        public Builder<T> m_20702_(int range) { return this; }
        /** Update interval in ticks; only the client uses it. */
        public Builder<T> m_20717_(int interval) { return this; }
        /**
         * Uses the given string as the type id, unlike the game, where a type's id comes from the
         * registry it is registered in.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, id, width, height); }
    }
}
