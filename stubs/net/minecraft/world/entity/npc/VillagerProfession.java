// Stand-in for Minecraft (not the game): a villager's job.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

/**
 * Only names are held; Minecraft's professions also carry job-site predicates, requested items and
 * a work sound.
 */
public class VillagerProfession {
    public static final List<VillagerProfession> ALL = new ArrayList<>();
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    public static final VillagerProfession f_35586_ = new VillagerProfession("armorer");
    public static final VillagerProfession f_35596_ = new VillagerProfession("nitwit");
    public static final VillagerProfession f_35598_ = new VillagerProfession("toolsmith");
    public static final VillagerProfession f_35599_ = new VillagerProfession("weaponsmith");

    static {
        for (String name : new String[] {"butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
                "leatherworker", "librarian", "mason", "shepherd"}) {
            new VillagerProfession(name);
        }
    }

    private final String name;

    private VillagerProfession(String name) {
        this.name = name;
        ALL.add(this);
    }

    public String name() { return name; }

    public static VillagerProfession byName(String name) {
        for (VillagerProfession p : ALL) if (p.name.equals(name.replace("minecraft:", ""))) return p;
        return null;
    }

    @Override public String toString() { return name; }
}
