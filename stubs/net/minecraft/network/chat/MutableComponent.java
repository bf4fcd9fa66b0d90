// Stand-in for Minecraft (not the game): literal chat text plus the formatting styles applied to it.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> styles = new ArrayList<>();

    public MutableComponent(String text) { this.text = text == null ? "" : text; }

    public MutableComponent m_130940_(ChatFormatting style) {
        if (!style.isFormat()) styles.removeIf(old -> !old.isFormat()); // one colour at a time
        if (!styles.contains(style)) styles.add(style);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... styles) {
        for (ChatFormatting style : styles) m_130940_(style);
        return this;
    }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
