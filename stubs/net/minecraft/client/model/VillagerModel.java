// Stand-in for Minecraft (not the game): villager model (head with hat and nose, body, folded arms, legs).
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart head, rightLeg, leftLeg;
    private final Map<String, ModelPart> parts = new LinkedHashMap<>();

    public VillagerModel(ModelPart root) {
        for (String name : new String[] {"head", "body", "arms", "right_leg", "left_leg"}) parts.put(name, root.getChild(name));
        head = parts.get("head");
        rightLeg = parts.get("right_leg");
        leftLeg = parts.get("left_leg");
    }

    @Override protected Map<String, ModelPart> parts() { return parts; }

    /** Head part. */
    public ModelPart m_5585_() { return head; }

    /**
     * Unlike the game's villager model, an unhappy villager's head does not shake here; only the
     * head turn and leg swing are set.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        float swing = (float) Math.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount * 0.5F;
        rightLeg.xRot = swing;
        leftLeg.xRot = -swing;
    }
}
