// Stand-in for Minecraft (not the game): a villager's profession and level.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerProfession profession, int level) {
    public VillagerProfession m_35571_() { return profession; }
    public int m_35576_() { return level; }
    public VillagerData m_35565_(VillagerProfession p) { return new VillagerData(p, level); }
}
