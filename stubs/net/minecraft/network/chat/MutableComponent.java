// Stand-in for Minecraft (not the game): literal chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    public MutableComponent(String text) { this.text = text == null ? "" : text; }

    /**
     * Drops the formatting and returns itself unchanged; the game's component stores it in its
     * style.
     */
    public MutableComponent m_130940_(ChatFormatting style) {
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... styles) {
        return this;
    }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
