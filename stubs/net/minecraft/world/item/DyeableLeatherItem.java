// Stand-in for Minecraft (not the game): an item whose colour is read from its tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    int DEFAULT_COLOR = 0xA06540;

    default int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41782_() ? stack.m_41783_().m_128469_("display") : null;
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : DEFAULT_COLOR;
    }
}
