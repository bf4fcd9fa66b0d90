/*
 * Adds a helmet to villager rendering for three supported helmet items. The layer draws a humanoid
 * armour model with only its head and hat parts shown, copies the villager head's current pose
 * onto them, and tints the leather helmet with its dye colour. The texture is chosen per item, and
 * enchantment glint follows the stack. Empty slots and other helmets draw nothing.
 */
package net.jalrivia.nationmod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class VillagerHelmetLayer extends RenderLayer<Villager, VillagerModel<Villager>> {

    private static final ResourceLocation IRON_ARMOR = new ResourceLocation("textures/models/armor/iron_layer_1.png");
    private static final ResourceLocation GOLD_ARMOR = new ResourceLocation("textures/models/armor/gold_layer_1.png");
    private static final ResourceLocation LEATHER_ARMOR = new ResourceLocation(
            "textures/models/armor/leather_layer_1.png");

    /**
     * Built once in the constructor and reused every frame. Its part visibility and pose are reset
     * on each render call.
     */
    private final HumanoidModel<Villager> armorModel;

    public VillagerHelmetLayer(RenderLayerParent<Villager, VillagerModel<Villager>> parent, EntityModelSet modelSet) {
        super(parent);
        this.armorModel = new HumanoidModel<>(modelSet.m_171103_(ModelLayers.f_171164_));
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            Villager villager,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        ItemStack helmet = villager.m_6844_(EquipmentSlot.HEAD);
        // Unsupported helmets are skipped rather than drawn with a wrong texture.
        if (helmet.m_41619_())
            return;
        if (!isSupportedHelmet(helmet))
            return;

        // Paired with the pop at the end, so the offset applied below does not leak into later
        // layers.
        poseStack.m_85836_();

        // The parent's animation is set up first so that the head part holds this frame's rotation
        // before it is copied.
        this.m_117386_().m_6973_(villager, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        ModelPart head = this.m_117386_().m_5585_();

        // All parts are hidden, then only the head and hat are re-shown, so just the helmet is
        // drawn. Both take the villager head's pose.
        this.armorModel.m_8009_(false);
        this.armorModel.f_102808_.f_104207_ = true;
        this.armorModel.f_102809_.f_104207_ = true;
        this.armorModel.f_102808_.m_104315_(head);
        this.armorModel.f_102809_.m_104315_(head);
        poseStack.m_85837_(0.0, -1.0, 0.0);

        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;

        // Of the three supported items, only a dyeable one takes this branch. A colour of 0xA06540
        // unpacks to red 160/255, green 101/255 and blue 64/255, while other helmets keep white,
        // meaning untinted.
        if (helmet.m_41720_() instanceof DyeableLeatherItem dyeable) {
            int color = dyeable.m_41121_(helmet);
            red = (color >> 16 & 255) / 255.0F;
            green = (color >> 8 & 255) / 255.0F;
            blue = (color & 255) / 255.0F;
        }

        ResourceLocation texture = getArmorTexture(helmet);
        // The last argument adds the enchantment glint when the stack has one.
        VertexConsumer vertexConsumer = ItemRenderer.m_115184_(
                bufferSource,
                RenderType.m_110431_(texture),
                false,
                helmet.m_41790_());

        // Drawn with no hurt overlay and full alpha.
        this.armorModel.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, red, green, blue,
                1.0F);
        poseStack.m_85849_();
    }

    private static boolean isSupportedHelmet(ItemStack stack) {
        return stack.m_150930_(Items.f_42468_)
                || stack.m_150930_(Items.f_42476_)
                || stack.m_150930_(Items.f_42407_);
    }

    /**
     * Only reached after isSupportedHelmet, so the iron fallback covers just the remaining
     * supported item, f_42468_.
     */
    private static ResourceLocation getArmorTexture(ItemStack stack) {
        if (stack.m_150930_(Items.f_42476_)) {
            return GOLD_ARMOR;
        }
        if (stack.m_150930_(Items.f_42407_)) {
            return LEATHER_ARMOR;
        }
        return IRON_ARMOR;
    }
}
