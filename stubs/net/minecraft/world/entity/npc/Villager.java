// Stand-in for Minecraft (not the game): a villager: profession and level, saved with it.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Villager extends Mob {
    private VillagerData villagerData = new VillagerData(VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_35503_() {
        return AttributeSupplier.builder().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0);
    }

    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { villagerData = data; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes flat Profession and Level tags; Minecraft nests profession, level and type in a
        // VillagerData compound.
        tag.m_128359_("Profession", villagerData.profession().name());
        tag.m_128405_("Level", villagerData.level());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        VillagerProfession p = VillagerProfession.byName(tag.m_128461_("Profession"));
        villagerData = new VillagerData(p == null ? VillagerProfession.f_35585_ : p, Math.max(1, tag.m_128451_("Level")));
    }
}
