// Stand-in for Minecraft (not the game): two-armed, two-legged model (also used for armor).
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** Head and hat (head overlay). */
    public final ModelPart f_102808_, f_102809_;
    public final ModelPart body, rightArm, leftArm, rightLeg, leftLeg;
    private final Map<String, ModelPart> parts = new LinkedHashMap<>();

    public HumanoidModel(ModelPart root) {
        f_102808_ = add(root, "head");
        f_102809_ = add(root, "hat");
        body = add(root, "body");
        rightArm = add(root, "right_arm");
        leftArm = add(root, "left_arm");
        rightLeg = add(root, "right_leg");
        leftLeg = add(root, "left_leg");
    }

    private ModelPart add(ModelPart root, String name) {
        ModelPart p = root.getChild(name);
        parts.put(name, p);
        return p;
    }

    @Override protected Map<String, ModelPart> parts() { return parts; }

    /** Set every part visible (or hidden). */
    public void m_8009_(boolean visible) { parts.values().forEach(p -> p.f_104207_ = visible); }

    /**
     * Only the head turn and limb swing are posed here; the game's model also poses crouching,
     * riding and attack swings, which this stub never sets.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.yRot = (float) Math.toRadians(netHeadYaw);
        f_102808_.xRot = (float) Math.toRadians(headPitch);
        f_102809_.m_104315_(f_102808_);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        rightArm.xRot = swing; leftArm.xRot = -swing;
        rightLeg.xRot = -1.4F * swing; leftLeg.xRot = 1.4F * swing;
    }
}
