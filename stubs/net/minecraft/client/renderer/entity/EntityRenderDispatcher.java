// Stand-in for Minecraft (not the game): picks each entity type's renderer and prints what it draws.
package net.minecraft.client.renderer.entity;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRenderDispatcher {
    /** Packed light used for every entity: full sky light, no block light. */
    public static final int DEFAULT_LIGHT = 15 << 20;

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    private final EntityModelSet models;
    private final EntityRendererProvider.Context context;

    private EntityRenderDispatcher(EntityModelSet models, ItemRenderer itemRenderer) {
        this.models = models;
        this.context = new EntityRendererProvider.Context(itemRenderer, models);
    }

    /** Builds the vanilla villager / zombie villager renderers, then one renderer per registered provider. */
    public static EntityRenderDispatcher create(Map<EntityType<?>, EntityRendererProvider<?>> providers,
            EntityModelSet models, ItemRenderer itemRenderer) {
        EntityRenderDispatcher d = new EntityRenderDispatcher(models, itemRenderer);
        d.renderers.put(EntityType.f_20492_, new VillagerRenderer(d.context));
        d.renderers.put(EntityType.f_20530_, new ZombieVillagerRenderer(d.context));
        providers.forEach((type, provider) -> d.renderers.put(type, provider.create(d.context)));
        return d;
    }

    public EntityModelSet getEntityModels() { return models; }

    /** The renderer for a type; types without one get a plain renderer (draws only a custom name). */
    public EntityRenderer<?> getRenderer(EntityType<?> type) {
        return renderers.computeIfAbsent(type, t -> new EntityRenderer<Entity>(context));
    }

    /** Renders the entity and prints one line per draw: "<type id> #<id> <drawer>: <texture or item id> ...". */
    @SuppressWarnings("unchecked")
    public void render(Entity entity, PrintStream out) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) getRenderer(entity.getType());
        String drawer = renderer.getClass().getSimpleName();
        MultiBufferSource.Recorder recorder = new MultiBufferSource.Recorder();
        PoseStack pose = new PoseStack();
        renderer.render(entity, entity.getYRot(), 1.0F, pose, recorder.forDrawer(drawer), DEFAULT_LIGHT);
        if (pose.depth() != 0) throw new IllegalStateException(drawer + " left " + pose.depth() + " unpopped pose(s)");
        String prefix = typeId(entity.getType()) + " #" + entity.m_19879_() + " ";
        if (recorder.lines().isEmpty()) out.println(prefix + drawer + ": (nothing drawn)");
        for (String line : recorder.lines()) out.println(prefix + line);
    }

    private static String typeId(EntityType<?> type) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key != null ? key.toString() : type.getId();
    }
}
