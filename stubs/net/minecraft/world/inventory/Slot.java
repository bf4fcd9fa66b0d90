// Stand-in for Minecraft (not the game): one menu slot showing one index of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int containerSlot;
    public final int x, y;

    public Slot(Container container, int containerSlot, int x, int y) {
        this.container = container;
        this.containerSlot = containerSlot;
        this.x = x;
        this.y = y;
    }

    /** Active slots are shown and usable; inactive ones are greyed out. */
    public boolean m_6659_() { return true; }

    public boolean m_6657_() { return !m_7993_().isEmpty(); }

    public ItemStack m_7993_() { return container.m_8020_(containerSlot); }

    public void m_5852_(ItemStack stack) {
        container.setItem(containerSlot, stack);
        m_6654_();
    }

    public void m_6654_() { container.setChanged(); }

    public int getMaxStackSize() { return 64; }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }
}
