/*
 * Picks a village name by joining a random word with a random suffix, drawing again while the
 * nameExists predicate reports the name as taken.
 */
package net.jalrivia.nationmod.village;

import java.util.function.Predicate;

import net.minecraft.util.RandomSource;

public class VillageNameGenerator {

    private static final String[] ITEM_NAMES = {
            "Stone",
            "Cobble",
            "Iron",
            "Gold",
            "Emerald",
            "Diamond",
            "Oak",
            "Birch",
            "Spruce",
            "Moss",
            "Wheat",
            "Clay",
            "Copper",
            "Coal",
            "Redstone",
            "Amethyst",
            "Brick",
            "Ash",
            "Cedar",
            "Frost",
            "River",
            "Lake",
            "Hill",
            "Rose",
            "Willow",
            "Maple",
            "Pine",
            "Flint",
            "Glass",
            "Honey",
            "Lapis",
            "Quartz",
            "Obsidian",
            "Lantern",
            "Meadow",
            "Raven",
            "Sun"
    };

    private static final String[] SUFFIXES = {
            "burg",
            "ton",
            "berg",
            " City",
            "town",
            "bury",
            "ford",
            "ia",
            "stead",
            "haven",
            "watch",
            "cross",
            "vale",
            "keep",
            "field",
            "bridge",
            "hollow",
            "grove",
            "port",
            "reach",
            "wick",
            "mere"
    };

    public static String createUnique(Predicate<String> nameExists) {
        RandomSource random = RandomSource.m_216327_();
        // Up to 100 draws are made, and because each pick is independent, the same name can be
        // drawn more than once.
        for (int attempt = 0; attempt < 100; attempt++) {
            // Suffixes are appended directly, so "Oak" with "ford" gives "Oakford", while " City"
            // supplies its own space and gives "Oak City".
            String name = ITEM_NAMES[random.m_188503_(ITEM_NAMES.length)]
                    + SUFFIXES[random.m_188503_(SUFFIXES.length)];
            if (!nameExists.test(name)) {
                return name;
            }
        }
        // After 100 taken draws, this returns "Village" plus a random number without passing it to
        // nameExists.
        return "Village" + random.m_188503_(100000);
    }
}
