// Stand-in for Minecraft (not the game): sink for draw calls; records one described draw per call.
package com.mojang.blaze3d.vertex;

@FunctionalInterface
public interface VertexConsumer {
    /** Records one draw; detail is appended after the render type's texture/item (may be ""). */
    void addDraw(String detail);
}
