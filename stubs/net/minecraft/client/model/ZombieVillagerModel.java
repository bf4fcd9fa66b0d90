// Stand-in for Minecraft (not the game): zombie villager model (humanoid layout, arms held forward).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class ZombieVillagerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public ZombieVillagerModel(ModelPart root) { super(root); }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        rightArm.xRot = leftArm.xRot = (float) -Math.PI / 2;
    }
}
