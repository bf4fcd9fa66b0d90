// Stand-in for Minecraft (not the game): villager renderer (villager model and skin, plus layers).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends LivingEntityRenderer<Villager, VillagerModel<Villager>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/villager/villager.png");

    /**
     * No layers are added, unlike Minecraft's villager renderer, which adds head, profession and
     * held-item layers.
     */
    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new VillagerModel<>(context.m_174027_().m_171103_(ModelLayers.VILLAGER)), 0.5F);
    }

    @Override public ResourceLocation getTextureLocation(Villager entity) { return TEXTURE; }
}
