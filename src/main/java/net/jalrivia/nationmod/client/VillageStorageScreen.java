/*
 * Draws the client-side village screen for a VillageStorageMenu as three tabs: stats, storage
 * slots and census. The selected tab is kept here and mirrored into the menu on every change. It
 * decides the drawn background and labels, which widgets are visible and how clicks and scrolling
 * are handled. Players whose menu allows tax editing get a TaxSlider on the stats tab, which sends
 * a SetTaxRatePacket when released. The census tab lists nine entries at a time, with a scroll
 * offset clamped both when drawing and when scrolling.
 */
package net.jalrivia.nationmod.client;

import net.jalrivia.nationmod.network.ModNetwork;
import net.jalrivia.nationmod.network.SetTaxRatePacket;
import net.jalrivia.nationmod.village.VillageCensusEntry;
import net.jalrivia.nationmod.village.VillageStorageMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class VillageStorageScreen extends AbstractContainerScreen<VillageStorageMenu> {

    private static final int TAB_WIDTH = 55;
    private static final int TAB_HEIGHT = 22;

    /** Tab indices as exchanged with the menu: 0 = stats, 1 = storage, 2 = census. */
    private enum TabType { OVERVIEW, INVENTORY, CENSUS }

    private final VillageStorageMenu villageMenu;
    /**
     * Starts on the storage tab (ordinal 1). The value survives re-initialisation, so a resize
     * keeps the current tab.
     */
    private int selectedTab = TabType.INVENTORY.ordinal();
    /**
     * Index of the first census entry shown, always clamped to 0..entries-9.
     */
    private int censusScroll = 0;
    private TaxSlider taxSlider;

    public VillageStorageScreen(VillageStorageMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.villageMenu = menu;
        // The panel is 176 wide and 214 tall, and the player inventory label is drawn at y 114
        // inside it.
        this.f_97726_ = 176;
        this.f_97727_ = 214;
        this.f_97731_ = 114;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // init also runs after a resize, so the menu is re-synced here with the tab already held
        // by this screen.
        villageMenu.setSelectedTab(selectedTab);

        // The slider exists only for a player who may edit taxes. Otherwise taxSlider stays null,
        // and the other methods check for that.
        if (villageMenu.canEditTaxes) {
            // Sits 14 px in from the panel's left edge at y 52 and spans 148 px, leaving 14 px on
            // the right of the 176 px panel. It starts at the menu's current tax rate.
            taxSlider = new TaxSlider(f_97735_ + 14, f_97736_ + 52, 148, 20,
                    villageMenu.getLiveTaxRate(), villageMenu.villageId);
            m_142416_(taxSlider);
            taxSlider.f_93624_ = selectedTab == TabType.OVERVIEW.ordinal();
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        drawPanel(graphics, x, y);
        drawTabs(graphics, mouseX, mouseY);

        if (selectedTab == TabType.INVENTORY.ordinal()) {
            // The slot grid pitch is 18 px, so the 6-by-5 storage grid covers x+34 to x+142. The
            // player's 9-by-3 inventory starts at y+126, and the hotbar row at y+184.
            drawSlotGrid(graphics, x + 34, y + 28, 6, 5);
            drawSlotGrid(graphics, x + 8, y + 126, 9, 3);
            drawSlotGrid(graphics, x + 8, y + 184, 9, 1);
        } else if (selectedTab == TabType.OVERVIEW.ordinal()) {
            graphics.m_280509_(x + 12, y + 28, x + f_97726_ - 12, y + 112, 0xFFE0E0E0);
        } else if (selectedTab == TabType.CENSUS.ordinal()) {
            graphics.m_280509_(x + 12, y + 54, x + f_97726_ - 12, y + 190, 0xFFE0E0E0);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        String displayName = villageMenu.getDisplayName();
        // The title may use the panel width minus 8 px on each side. Longer names are cut and end
        // with an ellipsis.
        if (f_96547_.m_92895_(displayName) > f_97726_ - 16) {
            displayName = fitText(displayName, f_97726_ - 16);
        }
        drawCentered(graphics, displayName, f_97726_ / 2, 8, 0x202020);

        if (selectedTab == TabType.INVENTORY.ordinal()) {
            graphics.m_280056_(f_96547_, "Inventory", 8, f_97731_, 4210752, false);
        } else if (selectedTab == TabType.OVERVIEW.ordinal()) {
            drawStats(graphics);
        } else if (selectedTab == TabType.CENSUS.ordinal()) {
            drawCensus(graphics);
        }
    }

    private void drawStats(GuiGraphics graphics) {
        int x = 18;
        int line = 14;
        int liveMood = villageMenu.getLiveMood();
        // With a slider present, the text follows the slider's own value while it is dragged,
        // instead of the menu's rate.
        int liveTax = taxSlider != null ? taxSlider.getTaxRate() : villageMenu.getLiveTaxRate();
        String liveStatus = villageMenu.getLiveStatus();

        String deltaText;
        int deltaColor;
        // Tax bands are: below 25 gives +10, 25 to 49 gives +5, exactly 50 is stable, 51 to 74
        // gives -5, and 75 or more gives -10. For example, a tax of 60 shows "-5 / 100 ticks" in
        // orange.
        if (liveTax < 25) {
            deltaText = "+10 / 100 ticks";
            deltaColor = 0x7700;
        } else if (liveTax < 50) {
            deltaText = "+5 / 100 ticks";
            deltaColor = 0x7700;
        } else if (liveTax == 50) {
            deltaText = "stable";
            deltaColor = 0x555555;
        } else if (liveTax < 75) {
            deltaText = "-5 / 100 ticks";
            deltaColor = 0xAA4400;
        } else {
            deltaText = "-10 / 100 ticks";
            deltaColor = 0xAA0000;
        }

        graphics.m_280056_(f_96547_, "Tax Rate: " + liveTax + "%", x, 36, 0x202020, false);

        // With the slider at y 52-72, the stats move down to 78, below it.
        int statsY = villageMenu.canEditTaxes ? 78 : 42;
        graphics.m_280056_(f_96547_, "Happiness: " + liveMood + "/250 (" + deltaText + ")",
                x, statsY, deltaColor, false);
        graphics.m_280056_(f_96547_, "Status: " + liveStatus, x, statsY + line, 0x202020, false);
    }

    private void drawCensus(GuiGraphics graphics) {
        int x = 18;
        int startY = 62;
        int line = 14;

        graphics.m_280056_(f_96547_, "Population: " + villageMenu.population, x, 30, 0x202020, false);
        graphics.m_280056_(f_96547_, "Population Cap: " + villageMenu.populationCap, x, 42, 0x202020, false);

        int rows = 9;
        // With 12 entries and 9 rows, the largest offset is 3. Clamping on every draw keeps the
        // offset valid if the list shrinks while scrolled.
        int maxScroll = Math.max(0, villageMenu.censusEntries.size() - rows);
        censusScroll = Mth.m_14045_(censusScroll, 0, maxScroll);

        for (int i = 0; i < rows; i++) {
            int idx = censusScroll + i;
            // Ends early once the list runs out, so fewer than nine entries leaves the remaining
            // rows blank.
            if (idx >= villageMenu.censusEntries.size())
                return;
            VillageCensusEntry entry = villageMenu.censusEntries.get(idx);
            // Mayors show "Mayor" in dark red in place of their profession.
            String label = entry.isMayor ? entry.name + " - Mayor" : entry.name + " - " + entry.profession;
            int color = entry.isMayor ? 0x8B0000 : 0x202020;
            graphics.m_280056_(f_96547_, fitText(label, 140), x, startY + i * line, color, false);
        }
    }

    private void drawPanel(GuiGraphics graphics, int x, int y) {
        // A border fill followed by an inner fill, then white top and left edges and dark right
        // and bottom edges, gives a raised look.
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFFB8B8B8);
        graphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + f_97727_ - 1, 0xFFC6C6C6);
        graphics.m_280509_(x, y, x + f_97726_, y + 1, 0xFFFFFFFF);
        graphics.m_280509_(x, y, x + 1, y + f_97727_, 0xFFFFFFFF);
        graphics.m_280509_(x + f_97726_ - 1, y, x + f_97726_, y + f_97727_, 0xFF555555);
        graphics.m_280509_(x, y + f_97727_ - 1, x + f_97726_, y + f_97727_, 0xFF555555);
    }

    private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        drawTab(graphics, 0, "Stats", TabType.OVERVIEW.ordinal());
        drawTab(graphics, 1, "Storage", TabType.INVENTORY.ordinal());
        drawTab(graphics, 2, "Census", TabType.CENSUS.ordinal());
    }

    private void drawTab(GuiGraphics graphics, int index, String label, int tab) {
        // Tabs sit at panel offsets 5, 60 and 115, so the last one ends at 170, inside the 176 px
        // panel. Each tab overlaps the panel's top edge by one pixel.
        int x = f_97735_ + 5 + index * TAB_WIDTH;
        int y = f_97736_ - TAB_HEIGHT + 1;
        boolean sel = selectedTab == tab;

        // The selected tab uses the panel's own fill colour, so it appears joined to the panel.
        graphics.m_280509_(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, sel ? 0xFFC6C6C6 : 0xFF9A9A9A);
        graphics.m_280509_(x, y, x + TAB_WIDTH, y + 1, 0xFFFFFFFF);
        graphics.m_280509_(x, y, x + 1, y + TAB_HEIGHT, 0xFFFFFFFF);
        graphics.m_280509_(x + TAB_WIDTH - 1, y, x + TAB_WIDTH, y + TAB_HEIGHT, 0xFF333333);
        graphics.m_280509_(x, y + TAB_HEIGHT - 1, x + TAB_WIDTH, y + TAB_HEIGHT, 0xFF333333);

        int textX = x + (TAB_WIDTH - f_96547_.m_92895_(label)) / 2;
        graphics.m_280056_(f_96547_, label, textX, y + 7, sel ? 0x101010 : 0x303030, false);
    }

    private void drawSlotGrid(GuiGraphics g, int sx, int sy, int cols, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int px = sx + col * 18;
                int py = sy + row * 18;
                // Each 16 px cell gets a dark border one pixel outside it. The light 15 px fill
                // leaves a grey edge along the right and bottom.
                g.m_280509_(px - 1, py - 1, px + 17, py + 17, 0xFF555555);
                g.m_280509_(px, py, px + 16, py + 16, 0xFF8B8B8B);
                g.m_280509_(px, py, px + 15, py + 15, 0xFFE0E0E0);
            }
        }
    }

    private void drawCentered(GuiGraphics g, String text, int cx, int y, int color) {
        g.m_280056_(f_96547_, text, cx - f_96547_.m_92895_(text) / 2, y, color, false);
    }

    private String fitText(String text, int maxWidth) {
        if (f_96547_.m_92895_(text) <= maxWidth)
            return text;
        // Space for "..." is reserved first, so the cut text plus the ellipsis fits within
        // maxWidth.
        return f_96547_.m_92834_(text, maxWidth - f_96547_.m_92895_("...")) + "...";
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int clickedTab = getClickedTab(mouseX, mouseY);
        // Tab clicks are consumed, and the slider is shown only when the new tab is stats.
        if (clickedTab != -1) {
            selectedTab = clickedTab;
            villageMenu.setSelectedTab(selectedTab);
            if (taxSlider != null)
                taxSlider.f_93624_ = selectedTab == TabType.OVERVIEW.ordinal();
            return true;
        }
        // On the stats and census tabs, clicks inside the panel are swallowed so they never reach
        // the container's slot handling underneath. Clicks on the slider are exempt so it can
        // still be dragged.
        if (selectedTab != TabType.INVENTORY.ordinal() && isInsidePanel(mouseX, mouseY)
                && (taxSlider == null || !taxSlider.m_5953_(mouseX, mouseY))) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (selectedTab == TabType.CENSUS.ordinal() && isInsidePanel(mouseX, mouseY)) {
            // The 9 here must match the row count in drawCensus, or scrolling and drawing would
            // clamp differently.
            int maxScroll = Math.max(0, villageMenu.censusEntries.size() - 9);
            // Each wheel notch moves one row whatever its size. A positive delta (wheel up) moves
            // toward the top of the list.
            censusScroll = Mth.m_14045_(censusScroll - (int) Math.signum(delta), 0, maxScroll);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private int getClickedTab(double mouseX, double mouseY) {
        int y = f_97736_ - TAB_HEIGHT + 1;
        if (mouseY < y || mouseY > y + TAB_HEIGHT)
            return -1;
        for (int i = 0; i < 3; i++) {
            int x = f_97735_ + 5 + i * TAB_WIDTH;
            // Both tab edges are inclusive, and the loop checks in order, so the shared pixel at
            // leftPos+60 belongs to tab 0.
            if (mouseX >= x && mouseX <= x + TAB_WIDTH) {
                if (i == 0)
                    return TabType.OVERVIEW.ordinal();
                if (i == 1)
                    return TabType.INVENTORY.ordinal();
                return TabType.CENSUS.ordinal();
            }
        }
        return -1;
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        return mouseX >= f_97735_ && mouseX <= f_97735_ + f_97726_
                && mouseY >= f_97736_ && mouseY <= f_97736_ + f_97727_;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn last so that hover tooltips appear over everything else.
        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Holds the slider's 0..1 value as a whole percentage and reports it to the server only when
     * the mouse is released.
     */
    private class TaxSlider extends AbstractSliderButton {
        private int taxRate;
        private final String villageId;

        TaxSlider(int x, int y, int w, int h, int initialTaxRate, String villageId) {
            // The initial rate is divided by 100 to give the slider's 0..1 position. A rate of 35
            // starts it at 0.35.
            super(x, y, w, h, Component.m_237113_("Tax Rate: " + initialTaxRate + "%"),
                    initialTaxRate / 100.0);
            this.taxRate = initialTaxRate;
            this.villageId = villageId;
        }

        int getTaxRate() {
            return taxRate;
        }

        @Override
        protected void m_5695_() {
            // Builds the label from taxRate, which applyValue has already updated from the slider
            // position.
            m_93666_(Component.m_237113_("Tax Rate: " + taxRate + "%"));
        }

        @Override
        protected void m_5697_() {
            // Rounds the 0..1 value to a whole percent. For example, 0.374 becomes 37, and the
            // ends give 0 and 100.
            taxRate = (int) Math.round(f_93577_ * 100.0);
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY);
            // One packet per release rather than one per drag step. The rate sent is whatever the
            // last applyValue stored.
            ModNetwork.CHANNEL.sendToServer(new SetTaxRatePacket(villageId, taxRate));
        }
    }

}
