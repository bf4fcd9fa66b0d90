// Stand-in for Forge (not the library): a fixed number of item stacks with insert/extract and NBT save/load.
package net.minecraftforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Implements no interfaces here, unlike Forge, where it is an IItemHandlerModifiable and an
 * INBTSerializable of CompoundTag.
 */
public class ItemStackHandler {
    protected List<ItemStack> stacks;

    public ItemStackHandler(int size) { stacks = emptyList(size); }

    private static List<ItemStack> emptyList(int size) { return new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }

    public void setSize(int size) { stacks = emptyList(size); }

    public int getSlots() { return stacks.size(); }

    /** The live stack in the slot (changes to it change the storage). */
    public ItemStack getStackInSlot(int slot) {
        validateSlotIndex(slot);
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        validateSlotIndex(slot);
        stacks.set(slot, stack == null || stack.isEmpty() ? ItemStack.f_41583_ : stack);
        onContentsChanged(slot);
    }

    public int getSlotLimit(int slot) { return 64; }

    protected int getStackLimit(int slot, ItemStack stack) { return Math.min(getSlotLimit(slot), stack.getMaxStackSize()); }

    /** Puts as much of stack as fits into the slot; returns what did not fit (stack itself is not changed). */
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.f_41583_;
        validateSlotIndex(slot);
        ItemStack existing = stacks.get(slot);
        // Forge first rejects the stack when isItemValid fails for the slot; this stub has no such
        // check, so any item can enter any slot.
        int limit = getStackLimit(slot, stack);
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameTags(stack, existing)) return stack;
            limit -= existing.getCount();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            if (existing.isEmpty()) stacks.set(slot, withCount(stack, moved));
            else existing.grow(moved);
            onContentsChanged(slot);
        }
        return moved == stack.getCount() ? ItemStack.f_41583_ : withCount(stack, stack.getCount() - moved);
    }

    private static ItemStack withCount(ItemStack stack, int count) {
        ItemStack copy = stack.copy();
        copy.setCount(count);
        return copy;
    }

    /** {Items: [{Slot: i, ...stack}], Size: n}; empty slots are left out. */
    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (stack.isEmpty()) continue;
            CompoundTag itemTag = new CompoundTag();
            itemTag.m_128405_("Slot", i);
            stack.save(itemTag);
            items.add(itemTag);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", items);
        tag.m_128405_("Size", stacks.size());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        setSize(tag.m_128425_("Size", 3) ? tag.m_128451_("Size") : stacks.size());
        ListTag items = tag.m_128437_("Items", 10);
        // Forge calls onLoad after reading the slots; this stub has no such hook.
        for (int i = 0; i < items.size(); i++) {
            CompoundTag itemTag = items.m_128728_(i);
            int slot = itemTag.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.of(itemTag));
        }
    }

    protected void validateSlotIndex(int slot) {
        if (slot < 0 || slot >= stacks.size())
            throw new RuntimeException("Slot " + slot + " not in valid range - [0," + stacks.size() + ")");
    }

    protected void onContentsChanged(int slot) {}
}
