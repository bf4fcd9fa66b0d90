// Stand-in for Minecraft (not the game): entity model base: named parts that are posed per frame and drawn.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** The model's top-level parts by name, in drawing order. */
    protected abstract Map<String, ModelPart> parts();

    /** Pose the model for this frame. */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** Draw the visible parts: one recorded draw listing the parts when some are hidden, and the tint when not white. */
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        List<String> shown = new ArrayList<>();
        parts().forEach((name, part) -> { if (part.f_104207_) shown.add(name); });
        if (shown.isEmpty()) return;
        StringBuilder detail = new StringBuilder();
        if (shown.size() < parts().size()) detail.append(" (").append(String.join(", ", shown)).append(")");
        if (r != 1.0F || g != 1.0F || b != 1.0F)
            detail.append(String.format(Locale.ROOT, " tint #%02X%02X%02X", channel(r), channel(g), channel(b)));
        if (a != 1.0F) detail.append(String.format(Locale.ROOT, " alpha %.2f", a));
        consumer.addDraw(detail.toString());
    }

    private static int channel(float f) { return Math.round(Math.max(0.0F, Math.min(1.0F, f)) * 255.0F); }
}
