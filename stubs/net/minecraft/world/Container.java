// Stand-in for Minecraft (not the game): something holding item stacks in numbered slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    void setItem(int slot, ItemStack stack);
    void setChanged();
}
