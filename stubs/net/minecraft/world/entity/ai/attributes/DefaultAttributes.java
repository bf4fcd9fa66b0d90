// Stand-in for Minecraft (not the game): attribute values per entity kind, filled by the attribute creation event.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class DefaultAttributes {
    public static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier NONE = AttributeSupplier.builder().m_22265_();

    static {
        SUPPLIERS.put(EntityType.f_20492_, net.minecraft.world.entity.npc.Villager.m_35503_().m_22265_());
        // Leaves out the golem's full knockback resistance, which the game also sets.
        SUPPLIERS.put(EntityType.IRON_GOLEM, AttributeSupplier.builder().m_22268_(Attributes.f_22276_, 100)
                .m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22281_, 15).m_22265_());
        // Leaves out the armour and the reinforcement chance that the game also gives zombies.
        AttributeSupplier zombie = AttributeSupplier.builder().m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3).m_22268_(Attributes.f_22277_, 35).m_22265_();
        SUPPLIERS.put(EntityType.ZOMBIE, zombie);
        SUPPLIERS.put(EntityType.f_20530_, zombie);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) { return SUPPLIERS.getOrDefault(type, NONE); }
}
