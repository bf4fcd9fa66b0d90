// Stand-in for Forge (not the game): mod-bus events for registering entity renderers and adding render layers.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Collects renderer providers per entity type; the host passes getProviders() to EntityRenderDispatcher.create. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getProviders() { return Collections.unmodifiableMap(providers); }
    }

    /** Posted after the renderers exist, so layers can be added to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;

        public AddLayers(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }

        public EntityRenderer<?> getRenderer(EntityType<?> type) { return dispatcher.getRenderer(type); }

        public EntityModelSet getEntityModels() { return dispatcher.getEntityModels(); }
    }
}
