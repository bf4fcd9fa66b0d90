// Stand-in for Minecraft (not the game): draws a projectile as its item sprite, optionally scaled and full-bright.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;

public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.scale = scale;
        this.fullBright = fullBright;
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context) { this(context, 1.0F, false); }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Draws from the first frame and never turns the sprite toward the camera; Minecraft skips
        // the first ticks near the camera and faces it.
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        itemRenderer.m_269128_(entity.getItem(), ItemDisplayContext.GROUND, fullBright ? ItemRenderer.FULL_BRIGHT : light,
                OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
        pose.m_85849_();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
