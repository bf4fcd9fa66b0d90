// Stand-in for Minecraft (not the game): anything that moves in a world.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private Component customName;
    private CompoundTag persistentData = new CompoundTag();
    public int f_19797_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level m_9236_() { return level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    protected void setUUID(UUID uuid) { this.uuid = uuid; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + type.height * 0.85; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /**
     * Drops the pitch, which the game stores along with the yaw.
     */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { m_6034_(x, y, z); yRot = yaw; }
    public float m_146908_() { return yRot; }
    public float getYRot() { return yRot; }
    public void setYRot(float r) { yRot = r; }

    public AABB m_20191_() {
        double w = type.width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public double m_20238_(Vec3 v) { return m_20182_().distanceToSqr(v); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public double m_20270_(Entity e) { return Math.sqrt(m_20280_(e)); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public void m_146870_() { removed = true; }
    /**
     * Always false in this stub, unlike the game, which tracks contact with water each tick.
     */
    public boolean isInWater() { return false; }

    public void m_6593_(Component name) { customName = name; }
    public Component m_7770_() { return customName; }
    public void m_20340_(boolean visible) { }

    /** Mod-owned data kept with the entity and saved with it. */
    public CompoundTag getPersistentData() { return persistentData; }

    /** One game tick. */
    public void m_8119_() { f_19797_++; }

    /** Writes the entity with its type id, position and own save data. */
    public CompoundTag save(CompoundTag tag) {
        // Saves the UUID as text and the position as separate X, Y and Z doubles, unlike the game,
        // which writes an int-array UUID and a Pos list.
        tag.m_128359_("UUID", uuid.toString());
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        // Stores the name as plain text, unlike the game, which stores it as a serialised JSON
        // component.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = UUID.fromString(tag.m_128461_("UUID"));
        m_6034_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) { }
    public void m_7378_(CompoundTag tag) { }
}
