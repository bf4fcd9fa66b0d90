// Stand-in for Minecraft (not the game): a stack of items with an optional tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item m_41720_() { return item; }
    public int m_41613_() { return count; }
    public int getCount() { return count; }
    public void setCount(int c) { count = c; }
    public void grow(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public boolean m_41619_() { return item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    public boolean m_150930_(Item i) { return item == i; }
    public int getMaxStackSize() { return item.getMaxStackSize(); }
    /** Enchantment glint: shown when the tag holds enchantments. */
    public boolean m_41790_() { return tag != null && tag.m_128441_("Enchantments"); }

    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack m_41777_() { return copy(); }
    public ItemStack copy() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = ItemStack.of(save(new CompoundTag())).tag;
        return s;
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(String.valueOf(a.tag), String.valueOf(b.tag));
    }

    /**
     * Count is written with the int setter here, whereas Minecraft's save writes it as a byte.
     */
    public CompoundTag save(CompoundTag out) {
        out.m_128359_("id", item.getId());
        out.m_128405_("Count", count);
        if (tag != null) out.m_128365_("tag", tag);
        return out;
    }

    public static ItemStack of(CompoundTag in) {
        Item item = Items.byId(in.m_128461_("id"));
        if (item == null || in.m_128451_("Count") <= 0) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) s.tag = in.m_128469_("tag");
        return s;
    }

    @Override public String toString() { return m_41619_() ? "empty" : count + " " + item; }
}
