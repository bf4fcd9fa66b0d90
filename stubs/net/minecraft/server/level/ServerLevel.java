// Stand-in for Minecraft (not the game): the server side of a world: ticking, saved data, players.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final DamageSources damageSources = new DamageSources();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer m_7654_() { return server; }
    public long m_46468_() { return gameTime; }
    public void setGameTime(long t) { gameTime = t; }
    /**
     * The build limits of -64 and 320 are fixed whatever the dimension; the game reads them from
     * the dimension type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public PoiManager m_8904_() { return poiManager; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public DamageSources m_269111_() { return damageSources; }

    public void m_47205_(Entity entity) { m_7967_(entity); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** One tick: time moves on, every entity is ticked and removed ones are dropped. */
    public void tick() {
        // Advances only game time, unlike the game, which also moves day time, weather and block
        // ticks.
        gameTime++;
        for (Entity e : m_8583_()) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.values().removeIf(Entity::m_213877_);
    }
}
