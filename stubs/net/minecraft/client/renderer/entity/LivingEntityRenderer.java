// Stand-in for Minecraft (not the game): renderer for living entities: poses and draws its model with a base texture, then its layers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft, the pose gets no flip, scale or offset before the model is drawn, and the
 * shadow radius passed in is dropped rather than setting a shadow size.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected final M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
    }

    @Override public M getModel() { return model; }

    /** Add a render layer (drawn after the model, in the order added). */
    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    public abstract ResourceLocation getTextureLocation(T entity);

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Age is only the partial tick here, where Minecraft adds the entity's tick count, so
        // tick-driven animation does not advance.
        float ageInTicks = partialTick;
        model.m_6973_(entity, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
        model.m_7695_(pose, buffers.getBuffer(RenderType.entityCutout(getTextureLocation(entity))), light,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        for (RenderLayer<T, M> layer : layers) {
            layer.m_6494_(pose, buffers.forDrawer(layer.getClass().getSimpleName()), light, entity, 0.0F, 0.0F,
                    partialTick, ageInTicks, 0.0F, 0.0F);
        }
        pose.m_85849_();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
