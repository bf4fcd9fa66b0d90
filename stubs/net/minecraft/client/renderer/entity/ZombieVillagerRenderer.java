// Stand-in for Minecraft (not the game): zombie villager renderer (humanoid model and skin, plus layers).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.ZombieVillager;

public class ZombieVillagerRenderer extends LivingEntityRenderer<ZombieVillager, ZombieVillagerModel<ZombieVillager>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/zombie_villager/zombie_villager.png");

    /**
     * No profession or armor layers are added here, unlike Minecraft's zombie villager renderer.
     */
    public ZombieVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new ZombieVillagerModel<>(context.m_174027_().m_171103_(ModelLayers.ZOMBIE_VILLAGER)), 0.5F);
    }

    @Override public ResourceLocation getTextureLocation(ZombieVillager entity) { return TEXTURE; }
}
