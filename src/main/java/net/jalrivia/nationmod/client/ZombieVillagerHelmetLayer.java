/*
 * Draws the item a ZombieVillager holds in EquipmentSlot.HEAD as an extra render layer over the
 * parent model. The overridden method reads that stack and aligns the pose stack to the model part
 * f_102808_. It then shifts, turns and scales the pose before passing the stack to Minecraft's
 * item renderer with the villager's light.
 */
package net.jalrivia.nationmod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ZombieVillagerHelmetLayer extends RenderLayer<ZombieVillager, ZombieVillagerModel<ZombieVillager>> {

    public ZombieVillagerHelmetLayer(
            RenderLayerParent<ZombieVillager, ZombieVillagerModel<ZombieVillager>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            ZombieVillager villager,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        ItemStack helmet = villager.m_6844_(EquipmentSlot.HEAD);
        // Returns before the pose bracket opens when m_41619_ is true, so nothing is drawn and no
        // unmatched m_85849_ runs.
        if (helmet.m_41619_()) return;

        // Paired with m_85849_ at the end, so these transforms do not carry into later drawing.
        poseStack.m_85836_();

        // Starts from the pose of f_102808_, so the item moves with that model part.
        this.m_117386_().f_102808_.m_104299_(poseStack);

        poseStack.m_85837_(0.0D, -0.25D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // Shrinks to 0.625 while mirroring Y and Z, so an offset (1, 1, 1) becomes (0.625, -0.625,
        // -0.625).
        poseStack.m_85841_(0.625F, -0.625F, -0.625F);

        Minecraft.m_91087_().m_91291_().m_269128_(
                helmet,
                ItemDisplayContext.HEAD,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack,
                bufferSource,
                villager.m_9236_(),
                villager.m_19879_()
        );

        poseStack.m_85849_();
    }
}
