// Stand-in for Minecraft (not the game): a flat world (stone below y 64 until changed): blocks, chunks, points of interest and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public enum ExplosionInteraction { NONE, MOB }

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");
    public static final int GROUND_TOP = 63;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected final PoiManager poiManager = new PoiManager();
    protected final RandomSource random = RandomSource.m_216327_();
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }
    public RandomSource m_213780_() { return random; }

    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        return (pos.m_123342_() <= GROUND_TOP ? Blocks.STONE : Blocks.f_50016_).m_49966_();
    }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60713_(Blocks.f_50016_); }

    /**
     * Always returns true, whereas Minecraft's setBlock returns false when the state is unchanged
     * or the position is outside the build height.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        LevelChunk chunk = getChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState old = m_8055_(pos);
        if (old.getBlock().poiType != null) poiManager.remove(pos);
        chunk.m_62954_().remove(pos);
        if (state.m_60713_(Blocks.f_50016_) && pos.m_123342_() > GROUND_TOP) blocks.remove(pos); else blocks.put(pos, state);
        if (state.getBlock().poiType != null) poiManager.add(pos, state.getBlock().poiType);
        if (state.m_60713_(Blocks.f_50680_)) chunk.m_62954_().put(pos, new BellBlockEntity(pos));
        return true;
    }

    public Map<BlockPos, BlockState> getBlocks() { return blocks; }

    /** Chunks come into being, loaded, when a block is placed in them. */
    public LevelChunk getChunk(int cx, int cz) {
        return chunks.computeIfAbsent(((long) cx << 32) | (cz & 0xFFFFFFFFL), k -> new LevelChunk());
    }

    public Iterable<LevelChunk> getChunks() { return chunks.values(); }

    public boolean m_46749_(BlockPos pos) {
        return chunks.containsKey(((long) (pos.m_123341_() >> 4) << 32) | ((pos.m_123343_() >> 4) & 0xFFFFFFFFL));
    }

    /** Adds the entity unless a join handler cancels it. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        // An entity with a UUID already present replaces the old one here; Minecraft's server
        // level refuses it and returns false.
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities.values()); }

    public Entity m_8791_(UUID id) { return entities.get(id); }

    public Entity getEntityById(int id) {
        for (Entity e : entities.values()) if (e.m_19879_() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** Hurts living entities within twice the power and breaks weak blocks near the centre. */
    public void m_255391_(Entity source, double x, double y, double z, float power, boolean fire,
                          ExplosionInteraction interaction) {
        // Damage follows Minecraft's formula but with exposure fixed at full, so walls give no
        // cover, and no knockback is applied.
        Vec3 centre = new Vec3(x, y, z);
        double reach = power * 2.0;
        for (LivingEntity e : m_6443_(LivingEntity.class, new AABB(x, y, z, x, y, z).m_82400_(reach), LivingEntity::m_6084_)) {
            double d = Math.sqrt(e.m_20238_(centre)) / reach;
            if (d > 1.0) continue;
            double v = 1.0 - d;
            e.m_6469_(DamageSource.explosion(source), (float) ((v * v + v) / 2.0 * 7.0 * reach + 1.0));
        }
        if (interaction == ExplosionInteraction.NONE) return;
        // Blocks break by distance alone, ignoring the mobGriefing rule and Minecraft's random
        // rays, and with fire on, every broken block becomes fire.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(x - power, y - power, z - power),
                BlockPos.m_274561_(x + power, y + power, z + power))) {
            BlockState state = m_8055_(pos);
            if (state.m_60713_(Blocks.f_50016_)) continue;
            double strength = power - Math.sqrt(Vec3.m_82512_(pos).distanceToSqr(centre));
            if (strength > (state.getBlock().resistance + 0.3) * 0.3) {
                m_46597_(pos, (fire ? Blocks.f_50083_ : Blocks.f_50016_).m_49966_());
            }
        }
    }
}
