// Stand-in for Minecraft (not the game): horizontal slider holding a value 0..1 set from the click's x.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** Current value 0..1. */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = Math.max(0.0, Math.min(1.0, value));
    }

    /** Refresh the label from the value. */
    protected abstract void m_5695_();

    /** Apply the value. */
    protected abstract void m_5697_();

    @Override protected void onClick(double mx, double my) { setValueFromMouse(mx); }

    /** Sets the value from an x position within the slider's width (left edge 0, right edge 1), then applies it and refreshes the label. */
    public void setValueFromMouse(double mx) {
        f_93577_ = Math.max(0.0, Math.min(1.0, (mx - x) / (double) Math.max(1, width - 1)));
        m_5697_();
        m_5695_();
    }

    @Override protected String kind() { return "slider"; }
}
