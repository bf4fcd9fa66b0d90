// Stand-in for Minecraft (not the game): push button built with a builder and a press handler.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Builds a button from label, position and size only; the game's builder also takes a tooltip and
 * narration, which this stub lacks.
 */
public class Button extends AbstractButton {
    @FunctionalInterface
    public interface OnPress { void onPress(Button button); }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Start building a button. */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override public void onPress() { onPress.onPress(this); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }

        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
