// Stand-in for Minecraft (not the game): chat text colours and styles.
package net.minecraft;

public enum ChatFormatting {
    RED, GOLD, BOLD
}
