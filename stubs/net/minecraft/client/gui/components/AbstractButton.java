// Stand-in for Minecraft (not the game): widget whose click runs onPress.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override protected void onClick(double mx, double my) { onPress(); }

    @Override protected String kind() { return "button"; }
}
