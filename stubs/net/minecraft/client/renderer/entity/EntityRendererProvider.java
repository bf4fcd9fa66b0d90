// Stand-in for Minecraft (not the game): factory that builds an entity renderer from the shared render context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ItemRenderer itemRenderer;
        private final EntityModelSet models;

        public Context(ItemRenderer itemRenderer, EntityModelSet models) {
            this.itemRenderer = itemRenderer; this.models = models;
        }

        /** Model layer source. */
        public EntityModelSet m_174027_() { return models; }

        public ItemRenderer getItemRenderer() { return itemRenderer; }
    }
}
