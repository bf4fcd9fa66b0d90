/*
 * Shows a client-side dialog that lets the player buy ownership of a village from its mayor
 * villager. The constructor fixes the villager UUID, display name and a canBuy flag.
 * Initialisation adds a purchase button, which is greyed out unless canBuy holds, and a cancel
 * button. Rendering draws a centred grey panel whose text changes with canBuy. A purchase sends a
 * MayorBuyoutPacket carrying only the villager's UUID, then closes the screen.
 */
package net.jalrivia.nationmod.client;

import java.util.UUID;

import net.jalrivia.nationmod.network.MayorBuyoutPacket;
import net.jalrivia.nationmod.network.ModNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class MayorScreen extends Screen {

    private final UUID   villagerUuid;
    private final String villageName;
    private final String villageId;
    /**
     * Decided before the screen opens and never changed, so the button state and the text stay
     * fixed while the screen is shown.
     */
    private final boolean canBuy;

    public MayorScreen(UUID villagerUuid, String villageName, String villageId, boolean canBuy) {
        super(Component.m_237113_("Village Mayor"));
        this.villagerUuid = villagerUuid;
        this.villageName  = villageName;
        this.villageId    = villageId;
        this.canBuy       = canBuy;
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // The built button is added and its active flag is then set to canBuy, so a player who
        // cannot buy sees it disabled. The handler also checks canBuy before sending anything.
        this.m_142416_(Button.m_253074_(
                        Component.m_237113_("Become Owner (64 Emeralds)"), btn -> {
                            if (canBuy) {
                                // Only the UUID goes to the server. villageName and villageId are
                                // used for display and nothing else.
                                ModNetwork.CHANNEL.sendToServer(new MayorBuyoutPacket(villagerUuid));
                                this.m_7379_();
                            }
                        }).m_252794_(cx - 100, cy + 10).m_253046_(200, 20).m_253136_())
                .f_93623_ = canBuy;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), btn -> this.m_7379_())
                .m_252794_(cx - 50, cy + 36).m_253046_(100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mx, int my, float delta) {
        this.m_280273_(gfx);

        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        // The panel is 220 by 90 and centred on the screen. On a 400 by 300 screen, cx is 200 and
        // cy is 150, giving px 90 and py 105.
        int pw = 220;
        int ph = 90;
        int px = cx - pw / 2;
        int py = cy - ph / 2;

        // Filling a rectangle one pixel larger in dark grey before the light fill leaves a
        // one-pixel border around the panel.
        gfx.m_280509_(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFF333333);
        gfx.m_280509_(px, py, px + pw, py + ph, 0xFFC6C6C6);

        gfx.m_280137_(this.f_96547_,
                "Mayor of " + this.villageName, cx, py + 8, 0x202020);

        if (canBuy) {
            gfx.m_280137_(this.f_96547_,
                    "Spend 64 emeralds to become the owner.", cx, py + 24, 0x202020);
        } else {
            gfx.m_280137_(this.f_96547_,
                    "You cannot become owner right now.", cx, py + 24, 0xAA0000);
            gfx.m_280137_(this.f_96547_,
                    "(Own no villages & need 64 emeralds)", cx, py + 34, 0x555555);
        }

        // The superclass draws the widgets, so calling it last puts the buttons on top of the
        // panel.
        super.m_88315_(gfx, mx, my, delta);
    }

    /**
     * Returning false keeps a single-player game running while this dialog is open.
     */
    @Override public boolean m_7043_() { return false; }
}
