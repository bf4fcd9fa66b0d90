/*
 * Drives the mod's chat commands end to end through a Session that runs console-style lines
 * (placing blocks, chatting, teleporting, ticking and slash commands) in order and returns their
 * combined output. Each test then checks that output for exact feedback and error wording.
 * twoNations and villagersAndEmeralds build the shared layout of two named villages in two
 * nations, with a stocked Oak Hill. count and assertHas turn the output into occurrence counts and
 * containment checks. Each run line sees the state the earlier lines left, so reordering commands
 * changes which messages appear.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /** Oak Hill (nation North) at x and Stonebrook (nation South) 190 blocks east; the player stands at Oak Hill. */
    static Session twoNations(int x) {
        // Each chat line comes right after a bell placement, and later assertions find that text
        // as the village name. The bells stand 190 blocks apart, beyond the 128-block search
        // radius that villageSubcommands reports. Commands that act on the nearby village
        // therefore resolve to Oak Hill once the player is teleported back to x.
        Session s = new Session();
        // The assign commands write names with underscores for spaces, so Oak_Hill selects Oak
        // Hill; both run after the teleport back to x.
        s.run("place bell " + x + " 64 10", "chat Oak Hill", "place bell " + (x + 190) + " 64 10", "chat Stonebrook",
                "tp " + x + " 64 10", "/nation assign Oak_Hill North", "/nation assign Stonebrook South");
        return s;
    }

    /** Sixteen villagers at Oak Hill (a guard cap of 4) and 20 emeralds moved into its storage. */
    static void villagersAndEmeralds(Session s, int x) {
        // Two rows of eight: i % 8 gives x-6 to x+1 and i / 8 gives z 6 or 7. For example, i = 9
        // lands at x-5, z 7. The recruit test shows that sixteen villagers allow a cap of 4
        // guards.
        for (int i = 0; i < 16; i++) s.run("spawn villager " + (x - 6 + i % 8) + " 64 " + (6 + i / 8));
        // The sneakuse, slot and close lines are how the 20 emeralds reach storage. At 2 emeralds
        // per guard, as the recruit error states, they pay for all four capped guards (8 of 20).
        s.run("give emerald 20", "sneakuse " + x + " 64 10", "slot 57", "close");
    }

    /**
     * Pattern.quote keeps texts such as "[error]" from being read as a regex class. The -1 limit
     * keeps trailing empty pieces, so pieces minus one equals the number of non-overlapping
     * matches. For example, "aXbX" split on "X" gives ["a", "b", ""], which counts as 2.
     */
    static int count(String out, String text) { return out.split(Pattern.quote(text), -1).length - 1; }

    static void assertHas(String out, String... texts) {
        // The failure message carries the full output, so a missing line can be compared against
        // what was actually printed.
        for (String text : texts) assertTrue(out.contains(text), "missing <" + text + "> in\n" + out);
    }

    @Test
    void villageSubcommands() {
        Session s = new Session();
        // With no bell placed yet, each of the five subcommands must fail the same way, so the
        // count must be exactly 5.
        String none = s.run("/nation village info", "/nation village refresh", "/nation village delete",
                "/nation village rename Foo", "/nation village mayortest");
        assertEquals(5, count(none, "[error] No village found within 128 blocks."), none);
        // Two villagers near the bell make the population read "Pop: 2/" in list and refresh.
        s.run("place bell 20 64 10", "chat Oak Hill", "spawn villager 22 64 10", "spawn villager 23 64 11");
        // Rename runs before delete, so the delete feedback names Elm Town. The closing list runs
        // after delete and must report no villages. The list entry shows the underscored form that
        // commands accept.
        assertHas(s.run("/nation village list", "/nation village info", "/nation village refresh",
                        "/nation village mayortest", "/nation village rename Elm Town", "/nation village delete", "/nation village list"),
                "(cmd: Oak_Hill) | Pop: 2/", "Name:       Oak Hill", "Owner:      Player",
                "[feedback] Refreshed Oak Hill. Population: 2/", "[error] Oak Hill has no mayor.",
                "[feedback] Oak Hill is now known as Elm Town", "[feedback] Deleted village Elm Town.",
                "No villages registered in this dimension.");
    }

    @Test
    void nationsRelationsAssignAndOrder() {
        Session s = twoNations(40);
        // The four "Nation not found: Nowhere" errors come from relations set, relations list,
        // order and info. assign Nowhere North is expected to fail on the village argument
        // instead, because the village comes first. "friends" is not a relation value, and the
        // quoted "South" is accepted as a nation name.
        String out = s.run("/nation list", "/nation relations list", "/nation relations set North South at_war",
                "/nation relations set North South friends", "/nation relations set North Nowhere at_war",
                "/nation relations list", "/nation relations list \"South\"", "/nation relations list Nowhere",
                "/nation order North offensive", "/nation order Nowhere defensive", "/nation assign Nowhere North",
                "/nation info Nowhere", "/nation assign Stonebrook North", "/nation info North");
        // The capital is printed as dimension:x:y:z, here 40:64:10 from twoNations(40). A new
        // nation's order starts as DEFENSIVE until the order command changes it. After Stonebrook
        // moves to North, info lists both villages with Oak Hill as capital.
        assertHas(out, "  North | Villages: 1 | Capital: minecraft:overworld:40:64:10 | Order: DEFENSIVE",
                "No relations recorded yet.", "[feedback] North ↔ South is now AT_WAR",
                "[error] Invalid relation. Valid values: TRADING, MILITARY_ALLY, NEUTRAL, COLD_WAR, AT_WAR",
                "  North ↔ South: AT_WAR", "── Relations for South ──\n[feedback]   North: AT_WAR",
                "[feedback] North order set to OFFENSIVE.", "[error] Village not found: Nowhere",
                "[feedback] Stonebrook assigned to North", "Order:   OFFENSIVE", "  - Oak Hill [CAPITAL]", "  - Stonebrook");
        assertEquals(4, count(out, "[error] Nation not found: Nowhere"), out);
    }

    @Test
    void guardRecruitPromoteAndMarchOrders() {
        Session s = twoNations(70);
        // Before the emeralds and villagers arrive, each military command fails on its first
        // precondition: storage, guards, war, or the village name.
        assertHas(s.run("/nation recruitguard", "/nation promoteguard", "/nation attack Oak_Hill", "/nation attack Nowhere"),
                "[error] Oak Hill needs 2 emeralds in village storage to recruit a guard.",
                "[error] Oak Hill has no guards to promote.",
                "[error] No enemy village to march toward (nation must be AT_WAR).", "[error] Village not found: Nowhere");
        villagersAndEmeralds(s, 70);
        // Trace: three recruits succeed, the first promote fails below 4 guards, and the fourth
        // recruit succeeds. The fifth hits the 4/4 cap. The second promote succeeds and the third
        // finds a living general. The rally message counts 4 guards, so the general is included.
        // The lowercase oak_hill still resolves. A second stopattack reports 0 guards because the
        // first already sent them home.
        String out = s.run("/nation recruitguard", "/nation recruitguard", "/nation recruitguard", "/nation promoteguard",
                "/nation recruitguard", "/nation recruitguard", "/nation promoteguard", "/nation promoteguard",
                "/nation relations set North South at_war", "/nation attack oak_hill", "/nation stopattack Oak_Hill",
                "/nation stopattack Oak_Hill", "/nation attack Oak_Hill", "/nation retreat Oak_Hill", "/nation retreat Nowhere");
        // Exactly four successful recruits, matching the cap of 4 from sixteen villagers.
        assertEquals(4, count(out, "has been recruited as a guard for Oak Hill."), out);
        assertHas(out, "[error] Oak Hill needs at least 4 guards before one can be promoted to general.",
                "[error] Oak Hill is at its guard cap (4/4).", "has been promoted to General of Oak Hill.",
                "[error] Oak Hill already has a living general.",
                "[feedback] 4 guards from Oak Hill rallying to march on Stonebrook.",
                "[feedback] 4 guards from Oak Hill ordered to stop attack and return home.",
                "[feedback] 0 guards from Oak Hill ordered to stop attack and return home.",
                "[feedback] 4 guards from Oak Hill ordered to retreat.", "[error] Village not found: Nowhere");
    }

    @Test
    void golemRecruitBombardAndAttack() {
        Session s = twoNations(100);
        // The golem is spawned 2 blocks from Oak Hill's bell so recruitgolem finds it. Before war,
        // both the one-name and the two-name bombard forms are refused, each with its own wording.
        // The "tp 290" line moves next to Stonebrook, so the last golemattack is issued from a
        // village with no golems. The last bombard, after military_ally, is refused with the
        // allied-nations message rather than the war check.
        String out = s.run("spawn iron_golem 98 64 14", "/nation recruitgolem",
                "/nation bombard Stonebrook", "/nation bombard Oak_Hill Stonebrook 40",
                "/nation relations set North South at_war", "/nation bombard Stonebrook", "/nation golemattack Stonebrook",
                "/nation bombard Oak_Hill Stonebrook 40", "/nation bombard Oak_Hill Stonebrook 0",
                "/nation golemattack Oak_Hill", "/nation bombard Nowhere", "/nation bombard Oak_Hill Oak_Hill 40",
                "/nation bombard Nowhere Stonebrook 40", "/nation bombard Oak_Hill Nowhere 40",
                "tp 290 64 10", "/nation golemattack Oak_Hill", "/nation relations set North South military_ally",
                "/nation bombard Stonebrook Oak_Hill 40");
        // The 0-tick duration is refused by the integer argument's minimum of 1 before the command
        // runs. Source and target lookups report separate errors in the two-name form, while the
        // one-name form reports a combined one.
        assertHas(out, "[feedback] Iron golem recruited into Oak Hill artillery.", "[error] The two nations must be AT_WAR.",
                "[error] Bombardment requires the two nations to be AT_WAR.",
                "[feedback] 1 iron golem(s) from Oak Hill ordered to bombard Stonebrook.",
                "[feedback] 1 iron golem(s) from Oak Hill ordered to attack Stonebrook.",
                "[feedback] 1 iron golem(s) from Oak Hill bombarding Stonebrook for 40 ticks.",
                "[error] Integer must not be less than 1, found 0", "[error] A village cannot attack itself.",
                "[error] Source or target village not found.", "[error] A village cannot bombard itself.",
                "[error] Bombing village not found: Nowhere", "[error] Bombed village not found: Nowhere",
                "[error] Stonebrook has no recruited iron golems.", "[error] Allied nations cannot bombard each other.");
    }

    @Test
    void setKingPlayerAndVillager() {
        // "setking South Player" without the player keyword is also accepted. A random UUID parses
        // but matches no mayor, which is a different error from the unparsable "nope".
        Session first = twoNations(130);
        assertHas(first.run("/nation setking North player Player", "/nation setking South Player", "/nation setking North Bob",
                        "/nation setking Nowhere Player", "/nation setking North villager nope",
                        "/nation setking North villager " + UUID.randomUUID(), "/nation info South"),
                "[feedback] Player is now King of North.", "[feedback] Player is now King of South.",
                "[error] Bob is not online. Player must be online to be crowned.", "[error] Nation not found: Nowhere",
                "[error] Invalid villager UUID: nope", "[error] That villager UUID is not the mayor of a known village.",
                "King:    Player " + first.host.player.m_20148_());
        // A bell whose village is gone is indexed on the next start as a village without owner, which elects a mayor.
        first.run("/nation village delete", "spawn villager 132 64 10", "spawn villager 133 64 11", "quit");
        // A second Session on the same world directory restarts over the saved world. The bell
        // whose village was deleted is then indexed as an ownerless village, as the comment above
        // says.
        Session second = new Session(first.host.worldDir);
        // Three ticks let the start-up indexing and mayor election run before the info command
        // reads them.
        String info = second.run("tick 3", "tp 130 64 10", "/nation village info");
        // The mayor's id and the founded nation's name are not known in advance, so they are read
        // back from the info output.
        Matcher mayor = Pattern.compile("Mayor ID:   (\\S+)").matcher(info);
        Matcher nation = Pattern.compile("Nation:     (.+) \\[CAPITAL]").matcher(info);
        // Both matchers must find a line before group() is called; otherwise group() would throw
        // instead of showing the info text.
        assertTrue(mayor.find() && nation.find(), info);
        String uuid = mayor.group(1);
        // The UUID is given in upper case and the feedback echoes the form read from info, so the
        // lookup ignores case. Crowning in South fails because the mayor belongs to the founded
        // nation. mayortest now prints a debug line where the earlier test got "has no mayor".
        assertHas(second.run("/nation setking South villager " + uuid.toUpperCase(),
                        "/nation setking \"" + nation.group(1) + "\" villager " + uuid.toUpperCase(), "/nation village mayortest"),
                "[error] That mayor belongs to ", ", not South.",
                "[feedback] Mayor " + uuid + " is now King of " + nation.group(1) + ".", "[feedback] [DEBUG] ");
    }

    @Test
    void timeShrinkDebugPermissionAndParsing() {
        Session s = new Session();
        // Valid shrink values run from 1 to 24000, and 1 reports a reset to normal. "ten" fails as
        // a non-integer and "5x" fails on its trailing text. The expected output puts the earlier
        // 10x change right after the enable line. While debug is on, the 5x change is echoed as a
        // debug message; after the second /nationdebug, the 7x change is not.
        String out = s.run("/timeshrink 10", "/timeshrink 1", "/timeshrink 0", "/timeshrink 24001", "/timeshrink ten",
                "/timeshrink 5x", "/nationdebug", "/timeshrink 5", "/nationdebug", "/timeshrink 7",
                "/nation", "/nation bogus", "/nation setking North", "/nation setking North player", "/bogus");
        assertHas(out, "[feedback] Time shrink set to 10x.", "[feedback] Time shrink reset to normal.",
                "[error] Integer must not be less than 1, found 0", "[error] Integer must not be more than 24000, found 24001",
                "[error] Expected integer", "[error] Expected whitespace to end one argument",
                "[message] Nation debug enabled.\n[message] [NationDebug] day 0: Time shrink set to 10x.",
                "[message] [NationDebug] day 0: Time shrink set to 5x.", "[message] Nation debug disabled.");
        // Zero echoes prove the second /nationdebug turned the echo off.
        assertEquals(0, count(out, "[NationDebug] day 0: Time shrink set to 7x."), out);
        // Five incomplete or unknown inputs: bare /nation, /nation bogus, the two short setking
        // forms, and /bogus.
        assertEquals(5, count(out, "[error] Unknown or incomplete command"), out);
        // With the host's permission lowered to 1, all four commands must report unknown, so each
        // one requires a higher level.
        s.host.permission = 1;
        String refused = s.run("/nation list", "/timeshrink 2", "/nationdebug", "/nation village list");
        assertEquals(4, count(refused, "[error] Unknown or incomplete command"), refused);
    }

    @Test
    void nameRules() {
        Session s = twoNations(160);
        // "  Oak!! Hill_" becomes "Oak Hill", so invalid characters and outer spaces are dropped.
        // "a!b" keeps only 2 valid characters, below the minimum of 3. STONEBROOK collides with
        // Stonebrook regardless of case. The 40-character name is cut to 32 (three repeats plus
        // "Ab"). The last rename restores Oak Hill for the lookups below.
        assertHas(s.run("/nation village list", "/nation village rename   Oak!! Hill_", "/nation village rename a!b",
                        "/nation village rename STONEBROOK", "/nation village rename " + "Abcdefghij".repeat(4),
                        "/nation village rename Oak Hill"),
                "(cmd: Oak_Hill)", "[feedback] Oak Hill is now known as Oak Hill",
                "[error] Village name must be at least 3 valid characters.", "[error] A village with that name already exists.",
                "[feedback] Oak Hill is now known as AbcdefghijAbcdefghijAbcdefghijAb");
        // Typed names match ignoring case, as typed (quoted) or with underscores for spaces.
        String out = s.run("/nation bombard oak_HILL \"stonebrook\" 5", "/nation bombard \"Oak Hill\" Stonebrook 5",
                "/nation bombard Oak-Hill Stonebrook 5", "/nation info north", "/nation attack OAK_hill");
        // Two of the bombard forms (underscores in mixed case, and quoted with spaces) resolve
        // both villages and reach the war check. The hyphenated form does not resolve.
        assertEquals(2, count(out, "[error] Bombardment requires the two nations to be AT_WAR."), out);
        assertHas(out, "[error] Bombing village not found: Oak-Hill", "── Nation: North ──",
                "[error] No enemy village to march toward");
    }
}
