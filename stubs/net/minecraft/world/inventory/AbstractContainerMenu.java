// Stand-in for Minecraft (not the game): a menu = a list of slots plus synced data values.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> menuType;
    private final List<ContainerData> dataList = new ArrayList<>();
    // Integrated host: the server-side menu and the client-side copy built from the open-screen data.
    private AbstractContainerMenu serverMenu, clientMenu;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** Adds a slot at the end of the slot list. */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** Registers data values kept in sync with the client copy (see broadcastChanges). */
    protected void m_38884_(ContainerData data) { dataList.add(data); }

    public int getDataCount() {
        int n = 0;
        for (ContainerData d : dataList) n += d.m_6499_();
        return n;
    }

    /** Data value by flat index across all registered ContainerData, in registration order. */
    public int getData(int index) {
        for (ContainerData d : dataList) {
            if (index < d.m_6499_()) return d.m_6413_(index);
            index -= d.m_6499_();
        }
        throw new IndexOutOfBoundsException("data index");
    }

    public void setData(int index, int value) {
        for (ContainerData d : dataList) {
            if (index < d.m_6499_()) { d.m_8050_(index, value); return; }
            index -= d.m_6499_();
        }
        throw new IndexOutOfBoundsException("data index");
    }

    /** Whether the player may keep using this menu. */
    public abstract boolean m_6875_(Player player);

    /** Shift-click on slot index: returns a copy of what was moved, or empty when nothing moved. */
    public abstract ItemStack m_7648_(Player player, int index);

    /**
     * Moves stack into slots [start, end): first merges into slots holding the same item and tags, then fills
     * empty slots; walks backwards when reverse. Shrinks stack by what moved; true if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                if (target.isEmpty() || !ItemStack.isSameItemSameTags(stack, target)) continue;
                int n = Math.min(slot.getMaxStackSize(stack) - target.getCount(), stack.getCount());
                if (n <= 0) continue;
                target.grow(n);
                stack.m_41774_(n);
                slot.m_6654_();
                moved = true;
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (!slot.m_7993_().isEmpty()) continue;
            int n = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
            ItemStack placed = stack.copy();
            placed.setCount(n);
            stack.m_41774_(n);
            slot.m_5852_(placed);
            moved = true;
        }
        return moved;
    }

    /** True when the block at the access position is block and the player is within 8 blocks of its centre. */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20238_(Vec3.m_82512_(pos)) <= 64.0, true);
    }

    // ---- integrated-host helpers (server menu <-> client copy) ----

    /** Pairs a server menu with the client copy built from the open-screen data. */
    public static void link(AbstractContainerMenu server, AbstractContainerMenu client) {
        server.clientMenu = client;
        client.serverMenu = server;
    }

    /** The server-side menu this client copy mirrors, or this menu itself. */
    public AbstractContainerMenu getServerMenu() { return serverMenu != null ? serverMenu : this; }

    /** Copies changed slot contents and data values from the server menu to its client copy. */
    public void broadcastChanges() {
        AbstractContainerMenu server = getServerMenu(), client = server.clientMenu;
        if (client == null) return;
        for (int i = 0; i < Math.min(server.f_38839_.size(), client.f_38839_.size()); i++) {
            ItemStack s = server.f_38839_.get(i).m_7993_(), c = client.f_38839_.get(i).m_7993_();
            if (s == c || (s.isEmpty() && c.isEmpty())) continue;
            if (ItemStack.isSameItemSameTags(s, c) && s.getCount() == c.getCount()) continue;
            client.f_38839_.get(i).m_5852_(s.isEmpty() ? ItemStack.f_41583_ : s.copy());
        }
        for (int i = 0; i < Math.min(server.getDataCount(), client.getDataCount()); i++) client.setData(i, server.getData(i));
    }

    /**
     * A shift-click as the game performs it: runs m_7648_ on the server menu, repeating while it keeps moving
     * the same item out of the slot, then syncs the client copy. Returns the first result.
     */
    public ItemStack shiftClick(Player player, int slotIndex) {
        AbstractContainerMenu server = getServerMenu();
        ItemStack first = server.m_7648_(player, slotIndex);
        ItemStack result = first;
        for (int guard = 0; !result.isEmpty() && guard < 64; guard++) {
            ItemStack now = server.f_38839_.get(slotIndex).m_7993_();
            if (now.isEmpty() || !ItemStack.isSameItemSameTags(now, result)) break;
            result = server.m_7648_(player, slotIndex);
        }
        server.broadcastChanges();
        return first;
    }
}
