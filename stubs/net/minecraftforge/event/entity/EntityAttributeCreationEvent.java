// Stand-in for Forge (not the library): mod-bus event where mods give their entity types default attributes.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<?>, AttributeSupplier> map;

    /** The host passes the live default-attribute map (DefaultAttributes.SUPPLIERS); put writes into it. */
    public EntityAttributeCreationEvent(Map<EntityType<?>, AttributeSupplier> map) { this.map = map; }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        if (entity == null || map == null) throw new NullPointerException("entity type and attributes must not be null");
        this.map.put(entity, map);
    }

}
