// Stand-in for Minecraft (not the game): chat text colours and styles.
package net.minecraft;

public enum ChatFormatting {
    RED(false), GOLD(false), BOLD(true);

    private final boolean format;

    ChatFormatting(boolean format) { this.format = format; }

    /** True for a style (bold), false for a colour. */
    public boolean isFormat() { return format; }
}
