// Stand-in for Minecraft (not the game): an entity with health, equipment and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private AttributeSupplier attributes;
    private float health = -1;
    private boolean dead;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public double getAttributeValue(Attribute a) {
        if (attributes == null) attributes = DefaultAttributes.getSupplier(getType());
        return attributes.getValue(a);
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.f_22276_); }
    public float m_21223_() { return health < 0 ? getMaxHealth() : health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }

    @Override public boolean m_6084_() { return super.m_6084_() && !dead && m_21223_() > 0; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Takes the damage; at no health the entity dies. Returns whether it was hurt. */
    public boolean m_6469_(DamageSource source, float amount) {
        // Subtracts the full amount with no armour, invulnerability ticks or attack and hurt
        // events, unlike the game.
        if (!m_6084_() || m_9236_().f_46443_) return false;
        setHealth(m_21223_() - amount);
        if (m_21223_() <= 0) die(source);
        return true;
    }

    public void m_6074_() { m_6469_(new DamageSource("kill", null), Float.MAX_VALUE); }

    protected void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            setHealth(1);
            return;
        }
        dead = true;
        m_146870_();
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_ && MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        aiStep();
    }

    protected void aiStep() { }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Writes health as a double and equipment as one compound keyed by slot name, unlike the
        // game's float Health and its ArmorItems and HandItems lists.
        tag.putDouble("Health", m_21223_());
        CompoundTag items = new CompoundTag();
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet()) {
            if (!e.getValue().m_41619_()) items.m_128365_(e.getKey().name(), e.getValue().save(new CompoundTag()));
        }
        tag.m_128365_("Equipment", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = (float) tag.getDouble("Health");
        CompoundTag items = tag.m_128469_("Equipment");
        for (String key : items.m_128431_()) equipment.put(EquipmentSlot.valueOf(key), ItemStack.of(items.m_128469_(key)));
    }
}
