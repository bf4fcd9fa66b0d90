// Stand-in for Minecraft (not the game): the players online.
package net.minecraft.server.players;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Lists only players in the overworld, unlike the game's list, which spans every dimension.
     */
    public List<ServerPlayer> m_11314_() { return server.m_129783_().players(); }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : m_11314_()) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void m_240416_(Component message, boolean overlay) {
        server.out.println("[broadcast] " + message.getString());
    }
}
