// Stand-in for Minecraft (not the game): text measurer with a fixed per-character width.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /** Width of the text in pixels. */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

    /** Longest prefix of text whose width is at most maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null || maxWidth <= 0) return "";
        return text.substring(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
    }
}
