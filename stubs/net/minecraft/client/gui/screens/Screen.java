// Stand-in for Minecraft (not the game): GUI screen holding widgets and routing mouse input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    /** Width and height. */
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget pressed;

    protected Screen(Component title) { this.title = title; }

    /** (Re)initialise for a window size: clears widgets, then builds them in m_7856_. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        pressed = null;
        m_7856_();
    }

    /** Build widgets. */
    protected void m_7856_() {}

    /** Add a widget; returns it. */
    public <W extends AbstractWidget> W m_142416_(W widget) {
        widgets.add(widget);
        return widget;
    }

    /** Render: the widgets, in the order added. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(widgets)) w.render(g, mouseX, mouseY, partialTick);
    }

    /** Background: a dimming fill over the whole screen. */
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    /** Whether the game pauses while this screen is open. */
    public boolean m_7043_() { return true; }

    /** Close this screen. */
    public void m_7379_() { minecraft.m_91152_(null); }

    /** Mouse press: the first widget (last drawn on top) that takes it. */
    public boolean m_6375_(double mx, double my, int button) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget w = widgets.get(i);
            if (w.m_6375_(mx, my, button)) {
                pressed = w;
                return true;
            }
        }
        return false;
    }

    /** Mouse release: goes to the widget that took the press. */
    public boolean m_6348_(double mx, double my, int button) {
        AbstractWidget w = pressed;
        pressed = null;
        if (w == null) return false;
        w.m_7691_(mx, my);
        return true;
    }

    /** Mouse wheel: to the widget under the point. */
    public boolean m_6050_(double mx, double my, double delta) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            AbstractWidget w = widgets.get(i);
            if (w.m_5953_(mx, my) && w.m_6050_(mx, my, delta)) return true;
        }
        return false;
    }

    /** First visible widget whose label text equals label, or null. */
    public AbstractWidget findWidget(String label) {
        for (AbstractWidget w : widgets)
            if (w.f_93624_ && w.getMessage().getString().equals(label)) return w;
        return null;
    }

    /** Clicks (press + release) the centre of the visible active widget labelled label; false if none/inactive. */
    public boolean pressButton(String label) {
        AbstractWidget w = findWidget(label);
        if (w == null || !w.f_93623_) return false;
        double cx = w.getX() + w.getWidth() / 2.0, cy = w.getY() + w.getHeight() / 2.0;
        boolean taken = m_6375_(cx, cy, 0);
        m_6348_(cx, cy, 0);
        return taken;
    }
}
