// Stand-in for Minecraft (not the game): 2D drawing surface that prints text draws.
package net.minecraft.client.gui;

import java.io.PrintStream;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PrintStream out;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(PrintStream out) { this.out = out; }

    public PoseStack pose() { return pose; }

    /** Prints one line of output as-is (used by widgets). */
    public void print(String line) { out.println(line); }

    /** Fill rectangle (0xAARRGGBB): colour only, so nothing is printed. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { }

    /** Text centred on centerX. */
    public void m_280137_(Font font, String text, int centerX, int y, int rgb) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, rgb, true);
    }

    /** Text at x,y; returns the x just after the text. The flag is the drop shadow (not shown here). */
    public int m_280056_(Font font, String text, int x, int y, int rgb, boolean shadow) {
        int[] p = toScreen(x, y);
        out.println("text \"" + text + "\" at " + p[0] + "," + p[1]);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** Item with its count at x,y (16x16): printed as `item "<count> <id>" at x,y`. */
    public void renderItem(ItemStack stack, int x, int y) {
        int[] p = toScreen(x, y);
        out.println("item \"" + stack + "\" at " + p[0] + "," + p[1]);
    }

    private int[] toScreen(int x, int y) {
        Vector3f v = pose.pose().transformPosition(new Vector3f(x, y, 0));
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }
}
