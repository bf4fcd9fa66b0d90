/*
 * Builds a nation name that the caller's nameExists predicate reports as unused. It walks the
 * prefix, suffix and title tables in orders shuffled for each call, and returns the first
 * candidate the predicate does not report as existing. It may first try title forms, then tries
 * prefix-plus-suffix joins, then title forms again, and finally numbered names. shuffledIndices
 * seeds those orders from nanoTime, so repeated calls start from different names while each stage
 * still visits every combination.
 */
package net.jalrivia.nationmod.village;

import java.util.function.Predicate;

public class NationNameGenerator {

    /**
     * Some entries contain spaces, such as "Vel Orin", and these carry straight into both the
     * title patterns and the plain concatenations.
     */
    private static final String[] PREFIXES = {
            "Xeum", "Arken", "Valtor", "Bren", "Kairo", "Dren", "Solen", "Tyro",
            "Marn", "Vel Orin", "Zarek", "Luno", "Faren", "Kelso", "Dravo",
            "Niro", "Elvar", "Toren", "Brask", "Ciro", "Dalen", "Eryx", "Firo",
            "Garen", "Hekar", "Ivaro", "Joren", "Kald", "Liro", "Morven", "Norix",
            "Oren", "Piro", "Qoren", "Riven", "Sarn", "Tarek", "Ulven", "Viro",
            "Wex", "Xarn", "Yoren", "Zalen", "Aroth", "Belvar", "Coren", "Dorin",
            "Eltor", "Falen", "Gryx", "Helor", "Iven", "Jarn", "Korin", "Leth",
            "Maro", "Neth", "Orval", "Prax", "Quarn", "Reth", "Soren", "Tharn",
            "Urex", "Varn", "Worin", "Xeth", "Yorin", "Zeth", "Altor", "Borin",
            "Ceron", "Deron", "Eron", "Feron", "Geron", "Heron", "Ireon", "Jeron",
            "Keron", "Leron", "Meron", "Neron", "Othar", "Pheron", "Qeth", "Rethor",
            "Seth", "Tethor", "Uthar", "Veth", "Weth", "Xethor", "Yeth", "Zethor",
            "Aven", "Breth", "Creth", "Dreth", "Evek", "Frel", "Grel", "Hrel",
            "Irel", "Jrel", "Krel", "Lrel", "Mrel", "Nrel", "Orel", "Prel",
            "Qrel", "Rrel", "Srel", "Trel", "Urel", "Vrel", "Wrel", "Ashen",
            "Bright", "Cinder", "Frost", "Green", "High", "Iron", "Moon", "Oak",
            "River", "Silver", "Storm", "Sun", "Thorn", "Wolf", "Amber", "Cedar",
            "Falcon", "Granite", "Ivory", "Laurel", "Raven", "Sapphire"
    };
    private static final String[] SUFFIXES = {
            "landia", "terra", "stan", "mark", "gard", "heim", "dor", "via",
            "ria", "nia", "taria", "lore", "dell", "vann", "crest", "reach",
            "hold", "vale", "realm", "crown", "league", "union"
    };
    /**
     * Each pattern has one %s slot, which String.format fills with a prefix.
     */
    private static final String[] TITLES = {
            "Kingdom of %s", "%s Republic", "The %s Dominion", "%s Commonwealth",
            "Federation of %s", "%s Empire", "Grand Duchy of %s", "%s Confederacy"
    };

    public static String generate(Predicate<String> nameExists) {
        int prefixCount = PREFIXES.length;
        int suffixCount = SUFFIXES.length;

        // Each table gets its own permutation, and the XOR constants keep the three LCG streams
        // from starting at the same state even when successive nanoTime reads are equal.
        int[] prefixOrder = shuffledIndices(prefixCount, System.nanoTime());
        int[] suffixOrder = shuffledIndices(suffixCount, System.nanoTime() ^ 0xDEADBEEFL);
        int[] titleOrder = shuffledIndices(TITLES.length, System.nanoTime() ^ 0x51A7E5L);

        // Title + prefix (e.g. "Kingdom of Zarek")
        if (Math.floorMod(System.nanoTime(), 3L) == 0) {
            // This pass runs only when nanoTime is a multiple of 3, and it tries every title with
            // every prefix before any plain name.
            for (int ti : titleOrder) {
                for (int pi : prefixOrder) {
                    String candidate = String.format(TITLES[ti], PREFIXES[pi]);
                    if (!nameExists.test(candidate)) return candidate;
                }
            }
        }

        // Prefix + suffix (e.g. "Valtorstan")
        for (int pi : prefixOrder) {
            // Suffixes form the inner loop, so every suffix of one prefix is tried before the next
            // prefix.
            for (int si : suffixOrder) {
                String candidate = PREFIXES[pi] + SUFFIXES[si];
                if (!nameExists.test(candidate)) return candidate;
            }
        }

        // Fallback: title + prefix
        for (int ti : titleOrder) {
            // This is reached only when every prefix-suffix join is taken; on calls that already
            // ran the first title pass, it repeats the same candidates.
            for (int pi : prefixOrder) {
                String candidate = String.format(TITLES[ti], PREFIXES[pi]);
                if (!nameExists.test(candidate)) return candidate;
            }
        }

        // Last resort with numeric suffix
        for (int n = 1; ; n++) {
            // This loop has no upper bound and tries "Xeumlandia1", "Xeumlandia2" and so on from
            // the first entry of each table until the predicate accepts one.
            String candidate = PREFIXES[0] + SUFFIXES[0] + n;
            if (!nameExists.test(candidate)) return candidate;
        }
    }

    /**
     * Produces a random but stable-per-call permutation of [0, count) using the
     * provided seed. Used to avoid always preferring the same index.
     */
    private static int[] shuffledIndices(int count, long seed) {
        // The array starts as the identity order; with count 0 or 1 the swap loop never runs and
        // it is returned as is.
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) indices[i] = i;
        // Fisher-Yates with a simple LCG
        long state = seed;
        for (int i = count - 1; i > 0; i--) {
            state = state * 6364136223846793005L + 1442695040888963407L;
            // j falls in 0..i, so slot i swaps with itself or an earlier slot; for example, i = 4
            // and a state magnitude of 23 give j = 23 % 5 = 3.
            int j = (int) (Math.abs(state) % (i + 1));
            int tmp = indices[i]; indices[i] = indices[j]; indices[j] = tmp;
        }
        return indices;
    }
}
