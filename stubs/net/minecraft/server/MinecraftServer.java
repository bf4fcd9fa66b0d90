// Stand-in for Minecraft (not the game): the game server: its levels, players and tick.
package net.minecraft.server;

import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    public PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);

    /**
     * Creates only the overworld, so m_129880_ gives null for any other dimension key, unlike the
     * game, which also loads the nether and the end.
     */
    public MinecraftServer(File dataDir, PrintStream out) {
        this.out = out;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, dataDir));
    }

    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList m_6846_() { return playerList; }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
