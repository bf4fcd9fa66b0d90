// Stand-in for Minecraft (not the game): entity renderer base; on its own it draws only the entity's custom name.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) { }

    /** Draw the entity; the base draws a name tag when the entity has a custom name. */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Component name = entity.m_7770_();
        if (name != null) buffers.getBuffer(RenderType.text("name tag")).addDraw(" \"" + name.getString() + "\"");
    }
}
