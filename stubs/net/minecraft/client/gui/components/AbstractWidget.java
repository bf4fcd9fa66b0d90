// Stand-in for Minecraft (not the game): clickable on-screen widget with position, size, label and flags.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    private Component message;
    /** Active (clickable). */
    public boolean f_93623_ = true;
    /** Visible. */
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }

    /** Set label text. */
    public void m_93666_(Component message) { this.message = message; }

    /** Point is over the widget (visible and inside its box). */
    public boolean m_5953_(double mx, double my) {
        return f_93624_ && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /** Mouse press: left button on an active visible widget under the point. */
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    /** Mouse release of a press this widget took. */
    public void m_7691_(double mx, double my) {}

    public boolean m_6050_(double mx, double my, double delta) { return false; }

    protected abstract void onClick(double mx, double my);

    /** Word used when printing the widget. */
    protected String kind() { return "widget"; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        g.print(kind() + " \"" + message.getString() + "\" at " + x + "," + y + " (" + (f_93623_ ? "active" : "inactive") + ")");
    }
}
