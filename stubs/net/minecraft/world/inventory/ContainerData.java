// Stand-in for Minecraft (not the game): a small array of ints a menu keeps in sync (e.g. mood, tax rate).
package net.minecraft.world.inventory;

public interface ContainerData {
    int m_6413_(int index);

    void m_8050_(int index, int value);

    int m_6499_();
}
