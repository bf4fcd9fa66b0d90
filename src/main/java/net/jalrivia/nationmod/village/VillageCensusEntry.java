/*
 * Holds a census record for a villager: name, profession and mayor flag, all final once
 * constructed.
 */
package net.jalrivia.nationmod.village;

public class VillageCensusEntry {
    public final String name;
    public final String profession;
    public final boolean isMayor;

    public VillageCensusEntry(String name, String profession, boolean isMayor) {
        this.name = name;
        this.profession = profession;
        this.isMayor = isMayor;
    }
}
