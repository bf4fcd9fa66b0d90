// Stand-in for Forge (not the library): a menu slot showing one slot of an ItemStackHandler.
package net.minecraftforge.items;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final ItemStackHandler itemHandler;
    private final int handlerIndex;

    public SlotItemHandler(ItemStackHandler itemHandler, int index, int xPosition, int yPosition) {
        super(null, index, xPosition, yPosition); // no vanilla Container: every container access is overridden
        this.itemHandler = itemHandler;
        this.handlerIndex = index;
    }

    @Override
    public ItemStack m_7993_() { return itemHandler.getStackInSlot(handlerIndex); }

    @Override
    public void m_5852_(ItemStack stack) { itemHandler.setStackInSlot(handlerIndex, stack); }

    /** The stack was changed in place: tell the handler so its owner can save. */
    @Override
    public void m_6654_() { itemHandler.onContentsChanged(handlerIndex); }

    @Override
    public int getMaxStackSize() { return itemHandler.getSlotLimit(handlerIndex); }
}
