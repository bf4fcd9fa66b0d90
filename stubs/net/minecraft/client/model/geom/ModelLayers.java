// Stand-in for Minecraft (not the game): the model layers the stand-in knows.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** Humanoid armor (inner layer), used for helmets. */
    public static final ModelLayerLocation f_171164_ = layer("player", "inner_armor");
    public static final ModelLayerLocation VILLAGER = layer("villager", "main");
    public static final ModelLayerLocation ZOMBIE_VILLAGER = layer("zombie_villager", "main");

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
