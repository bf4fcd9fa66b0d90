// Stand-in for Minecraft (not the game): client singleton holding the player, the open screen and renderers.
package net.minecraft.client;

import java.io.PrintStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    public static final int WIDTH = 480, HEIGHT = 270;
    private static final Minecraft INSTANCE = new Minecraft();

    /** The local player (in single player the same object as the server player); null before joining. */
    public Player player;
    /** The open screen; null when none. */
    public Screen screen;
    public final Font font = new Font();
    /** Mouse pointer position in the window. */
    public double mouseX = WIDTH / 2.0, mouseY = HEIGHT / 2.0;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();

    private Minecraft() {}

    /** The client singleton. */
    public static Minecraft m_91087_() { return INSTANCE; }

    /** Show a screen (null closes): the new one is initialised for the window size; one opened from the game frees the pointer at the window centre. */
    public void m_91152_(Screen next) {
        if (screen == null && next != null) { mouseX = WIDTH / 2.0; mouseY = HEIGHT / 2.0; }
        this.screen = next;
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }

    /** Item renderer. */
    public ItemRenderer m_91291_() { return itemRenderer; }

    public EntityModelSet getEntityModels() { return entityModels; }

    /** Renders the open screen, printing its text to out; false when no screen is open. */
    public boolean renderScreen(PrintStream out, int mouseX, int mouseY) {
        if (screen == null) return false;
        screen.m_88315_(new GuiGraphics(out), mouseX, mouseY, 0.0F);
        return true;
    }
}
