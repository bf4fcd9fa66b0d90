// Stand-in for Minecraft (not the game): builds model part trees for model layers.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    /** A fresh part tree for the layer (villager layout for the villager layer, humanoid otherwise). */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        if (layer.equals(ModelLayers.VILLAGER)) {
            Map<String, ModelPart> headChildren = new LinkedHashMap<>();
            headChildren.put("hat", leaf(0, 0, 0));
            headChildren.put("nose", leaf(0, -2, 0));
            parts.put("head", new ModelPart(headChildren));
            parts.put("body", leaf(0, 0, 0));
            parts.put("arms", leaf(0, 3, -1));
            parts.put("right_leg", leaf(-2, 12, 0));
            parts.put("left_leg", leaf(2, 12, 0));
        } else {
            parts.put("head", leaf(0, 0, 0));
            parts.put("hat", leaf(0, 0, 0));
            parts.put("body", leaf(0, 0, 0));
            parts.put("right_arm", leaf(-5, 2, 0));
            parts.put("left_arm", leaf(5, 2, 0));
            parts.put("right_leg", leaf(-1.9F, 12, 0));
            parts.put("left_leg", leaf(1.9F, 12, 0));
        }
        return new ModelPart(parts);
    }

    private static ModelPart leaf(float x, float y, float z) { return new ModelPart(Map.of()).setPos(x, y, z); }
}
