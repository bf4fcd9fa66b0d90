// Stand-in for Minecraft (not the game): a player's 36 inventory slots (0-8 the hotbar).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player f_35978_;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory(Player player) {
        this.f_35978_ = player;
        for (int i = 0; i < 36; i++) items.add(ItemStack.f_41583_);
    }

    /**
     * Counts only the 36 main slots; Minecraft's inventory also holds four armour slots and an
     * offhand slot, 41 in all.
     */
    public int m_6643_() { return items.size(); }
    public ItemStack m_8020_(int slot) { return items.get(slot); }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }
    /**
     * Does nothing here; Minecraft bumps a change counter.
     */
    public void setChanged() { }

    public int m_18947_(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** Merges into matching stacks, then fills empty slots; true when everything fitted. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
                ItemStack s = items.get(i);
                if (pass == 0 && !s.m_41619_() && ItemStack.isSameItemSameTags(s, stack)) {
                    int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                    s.grow(move);
                    stack.m_41774_(move);
                } else if (pass == 1 && s.m_41619_()) {
                    int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                    ItemStack put = stack.copy();
                    put.setCount(move);
                    items.set(i, put);
                    stack.m_41774_(move);
                }
            }
        }
        return stack.m_41619_();
    }
}
