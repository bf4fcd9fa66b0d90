// Stand-in for Minecraft (not the game): draws item stacks (records item id, display context, scale, light).
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** Packed light at full block and sky light. */
    public static final int FULL_BRIGHT = 0xF000F0;

    /** Consumer for armor-style drawing; with glint the draws are marked " glint". The first flag is ignored. */
    public static VertexConsumer m_115184_(MultiBufferSource buffers, RenderType type, boolean flag, boolean glint) {
        VertexConsumer base = buffers.getBuffer(type);
        return glint ? detail -> base.addDraw(detail + " glint") : base;
    }

    /** Draw an item stack; the last argument is a seed (the entity id). */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        StringBuilder detail = new StringBuilder(" (" + context.name().toLowerCase(Locale.ROOT) + ")");
        if (stack.getCount() > 1) detail.append(" x").append(stack.getCount());
        Vector3f s = pose.scale();
        if (!near(s.x, 1) || !near(s.y, 1) || !near(s.z, 1)) {
            detail.append(" scale ").append(fmt(s.x));
            if (!near(s.x, s.y) || !near(s.x, s.z)) detail.append(",").append(fmt(s.y)).append(",").append(fmt(s.z));
        }
        if (light == FULL_BRIGHT) detail.append(" full-bright");
        if (stack.m_41790_()) detail.append(" glint");
        buffers.getBuffer(RenderType.item(stack.m_41720_().getId())).addDraw(detail.toString());
    }

    private static boolean near(float a, float b) { return Math.abs(a - b) < 1e-4F; }

    private static String fmt(float f) { return Float.toString(Math.round(f * 1000.0F) / 1000.0F); }
}
