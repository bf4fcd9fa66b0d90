// Stand-in for Minecraft (not the game): stack of 4x4 transforms (JOML matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack pop without push");
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }

    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void m_252781_(Quaternionf rotation) { stack.peek().rotate(rotation); }

    /** Current transform (live). */
    public Matrix4f pose() { return stack.peek(); }

    /** Pushes minus the base entry; 0 when balanced. */
    public int depth() { return stack.size() - 1; }

    /** Absolute scale factors of the current transform. */
    public Vector3f scale() { return stack.peek().getScale(new Vector3f()); }
}
