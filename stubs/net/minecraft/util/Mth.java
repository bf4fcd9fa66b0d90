// Stand-in for Minecraft (not the game): maths helpers.
package net.minecraft.util;

public class Mth {
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
}
