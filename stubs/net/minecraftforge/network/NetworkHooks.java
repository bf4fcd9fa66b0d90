// Stand-in for Forge (not the library): opens a menu on the server and the matching screen on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int nextContainerId;

    private NetworkHooks() {}

    /**
     * Server: builds the menu with a fresh container id, makes it the player's open menu and writes the extra
     * data. Client (only if player is the local client player): reads the data back through the menu type's
     * factory, pairs the two menus, syncs them and shows the screen registered for the type.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        player.containerMenu = null;
        nextContainerId = nextContainerId % 100 + 1;
        int id = nextContainerId;
        Inventory inv = player.m_150109_();
        AbstractContainerMenu serverMenu = containerSupplier.createMenu(id, inv, player);
        if (serverMenu == null) return;
        FriendlyByteBuf buf = new FriendlyByteBuf();
        extraDataWriter.accept(buf);
        player.containerMenu = serverMenu;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.player != player) return; // no client for this player in this process
        AbstractContainerMenu clientMenu = serverMenu.getType().create(id, inv, buf);
        AbstractContainerMenu.link(serverMenu, clientMenu);
        serverMenu.broadcastChanges();
        Screen screen = createScreen(serverMenu.getType(), clientMenu, inv, containerSupplier);
        if (screen == null) return; // no screen registered for this menu type
        mc.m_91152_(screen);
        player.containerMenu = serverMenu; // closing the previous screen may have cleared it
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Screen createScreen(MenuType<?> type, AbstractContainerMenu clientMenu, Inventory inv, MenuProvider provider) {
        return MenuScreens.create((MenuType) type, clientMenu, inv, provider.getDisplayName());
    }
}
