// Stand-in for Minecraft (not the game): screen for a container menu, drawn as a centred panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    /** Panel width, height. */
    protected int f_97726_ = 176, f_97727_ = 166;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8;
    /** y of the player-inventory label (panel-relative). */
    protected int f_97731_;
    /** Panel left, top (screen coordinates; set in init). */
    protected int f_97735_, f_97736_;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** Background layer (screen coordinates). */
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    /** Labels, in panel-relative coordinates. */
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280056_(f_96547_, title.getString(), titleLabelX, titleLabelY, 0x404040, false);
        g.m_280056_(f_96547_, "Inventory", inventoryLabelX, f_97731_, 0x404040, false);
    }

    /** Hover tooltip: nothing is shown by this stand-in. */
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {}

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.pose().m_85836_();
        g.pose().m_85837_(f_97735_, f_97736_, 0);
        for (Slot slot : menu.f_38839_)
            if (slot.m_6659_() && slot.m_6657_()) g.renderItem(slot.m_7993_(), slot.x, slot.y);
        m_280003_(g, mouseX, mouseY);
        g.pose().m_85849_();
    }

    /** Close: the player no longer has a container open. */
    @Override
    public void m_7379_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.player != null) mc.player.containerMenu = null;
        super.m_7379_();
    }
}
