/*
 * Plays village life through the console host the way a player would. It covers founding and
 * naming villages, founding bells of a loaded world, mayor helmets and border checks, bed chains,
 * and daily tax and mood. It also covers deaths, broken bells and rebellion. The helpers turn
 * console output and stored ids back into entities. They assume each test world holds a single
 * village, which distinct coordinates per test keep true.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageProductionQueue;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Jobs 2-6, 9-11 and 19 of jobs.md, each driven through the console host as a player would. */
class VillageLifeTest {
    /**
     * Matches the console line printed for each spawned entity.
     */
    private static final Pattern SPAWNED = Pattern.compile("spawned \\S+ id (\\d+)");

    /** Runs the lines and returns the id of the entity the last one spawned. */
    static int spawn(Session s, String... lines) {
        Matcher m = SPAWNED.matcher(s.run(lines));
        int id = -1;
        while (m.find()) id = Integer.parseInt(m.group(1));
        return id;
    }

    static VillageData.Village village(Session s) {
        // Takes the first village in iteration order, which is only meaningful when the world
        // holds exactly one.
        return VillageData.get(s.host.level).getVillages().iterator().next();
    }

    static Villager villager(Session s, int id) {
        return (Villager) s.host.level.getEntityById(id);
    }

    static String home(Session s, int id) {
        // Reads the home village id from persistent data. An unassigned or cleared villager gives
        // "", as checked after border checks and broken bells.
        return villager(s, id).getPersistentData().m_128461_("NationModHomeVillageId");
    }

    static int mayorId(Session s) {
        // mayorVillagerId holds a UUID string. The entity found for it gives the int id from
        // m_19879_, which is what the "hurt" command takes.
        return s.host.level.m_8791_(java.util.UUID.fromString(village(s).mayorVillagerId)).m_19879_();
    }

    /** A village with no owner: the player's bell is deleted as a village, then sneak-clicked. */
    static void unownedVillage(Session s, int x, int z) {
        s.run("place bell " + x + " 64 " + z, "chat cancel", "tp " + x + " 64 " + z, "/nation village delete",
                "sneakuse " + x + " 64 " + z);
    }

    @Test
    void job2PlacedBellFoundsVillageAndNationAndAsksForAName() {
        Session s = new Session();
        String out = s.run("place bell -7000 64 -7000");
        VillageData.Village v = village(s);
        String nation = NationData.get(s.host.level).getNationNameForVillage(v.id);
        assertTrue(out.contains("[broadcast] " + v.name + ", " + nation + " was founded at -7000, 64, -7000"), out);
        assertTrue(out.contains("[message] You founded " + v.name + ". Type the village name in chat, or cancel."), out);
        assertEquals("Player", v.ownerName);
    }

    @Test
    void job3ChatNamesTheVillageAfterRefusingShortAndTakenNames() {
        Session s = new Session();
        s.run("place bell -7000 64 -7200", "chat Oakridge", "place bell -7400 64 -7200");
        // "ab" is too short and "OAKRIDGE" clashes with Oakridge regardless of case. "
        // New-Town!! " is trimmed and loses its '!', becoming New-Town. A refused name must not be
        // echoed as chat.
        String out = s.run("chat ab", "chat OAKRIDGE", "chat   New-Town!! ");
        assertTrue(out.contains("Name must be at least 3 characters"), out);
        assertTrue(out.contains("That name is taken. Choose another or type cancel."), out);
        assertTrue(out.contains("is now known as New-Town"), out);
        assertFalse(out.contains("[chat] <Player> ab"), out);
        assertTrue(s.run("place bell -7800 64 -7200", "chat cancel").contains("Village name kept as"));
    }

    @Test
    void job4BellsOfALoadedWorldAreFoundedOnePerTick() {
        Session first = new Session();
        // Both villages are deleted before quitting, so their bells must be founded again when the
        // saved world is loaded.
        first.run("place bell -7000 64 -7400", "place bell -7400 64 -7400", "spawn villager -7002 64 -7400",
                "tp -7000 64 -7400", "/nation village delete", "tp -7400 64 -7400", "/nation village delete", "quit");
        Session s = new Session(first.host.worldDir);
        String out = s.run("tick");
        // Splitting on the phrase and subtracting 1 counts its occurrences. At most one founding
        // may happen on the first tick, and both must be done after three more.
        assertTrue(out.split("was founded at").length - 1 <= 1, out);
        assertEquals(2, (out + s.run("tick 3")).split("was founded at").length - 1);
        VillageData.Village v = village(s);
        // A bell founded on load has no owner, counts its one villager and elects that villager
        // mayor.
        assertEquals("", v.ownerUuid);
        assertEquals(1, v.population);
        assertFalse(v.mayorVillagerId.isEmpty());
    }

    @Test
    void job5JoiningVillagersGetHomeNameAndMayorHelmetAndTheBorderCheckFindsTheRest() {
        Session first = new Session();
        // This villager stands 236 blocks above the bell, so refresh skips it. Only the periodic
        // border check after 1200 ticks gives it a home.
        int high = spawn(first, "spawn villager -7002 300 -7600");
        unownedVillage(first, -7000, -7600);
        int mayor = spawn(first, "spawn villager -7003 64 -7600");
        first.run("/nation village refresh");
        VillageData.Village v = village(first);
        assertEquals(v.id, home(first, mayor));
        assertNotNull(villager(first, mayor).m_7770_());
        assertEquals("", home(first, high));
        first.run("tick 1200");
        assertEquals(v.id, home(first, high));
        // The helmet is stripped before saving. After the reload, the entities listing must show
        // the leather helmet on the mayor again.
        villager(first, mayor).m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        first.run("quit");
        Session s = new Session(first.host.worldDir);
        String mayorLine = s.run("entities").lines().filter(l -> l.contains(v.mayorVillagerId)).findFirst().orElseThrow();
        assertTrue(mayorLine.contains("head=minecraft:leather_helmet"), mayorLine);
    }

    @Test
    void job6RefreshCountsHomelandVillagersAndChainedBeds() {
        Session s = new Session();
        s.run("place bell -7000 64 -7800", "chat Bedford", "place bed -7070 64 -7800", "place workstation -7140 64 -7800",
                "place bed -7200 64 -7800", "place bed -7400 64 -7800", "spawn villager -7010 64 -7800",
                "spawn villager -7220 64 -7800", "spawn villager -7300 64 -7800", "tick 1200");
        // The bed at -7400 is 200 past the bed at -7200, so only two beds join the chain. The
        // villager at -7300 stands 100 past the last bed, giving 2 of 2.
        assertTrue(s.run("tp -7000 64 -7800", "/nation village refresh").contains("Refreshed Bedford. Population: 2/2"));
    }

    @Test
    void job9ADayPaysSmithsAndMovesMoodWithTheMayorsTax() {
        Session s = new Session();
        unownedVillage(s, -7000, -8000);
        // The first villager becomes mayor; the next two die, so mood falls to 10.
        int a = spawn(s, "spawn villager -7001 64 -8000", "spawn villager -7002 64 -8000");
        int b = spawn(s, "spawn villager -7003 64 -8000");
        // After the first day the tax of 45 falls in the 25 to 49 band (+5). The second day lifts
        // mood from 10 to 15, and a mood below 40 makes the mayor cut tax from 45 to 40.
        s.run("spawn villager -7004 64 -8000 armorer 2", "spawn villager -7005 64 -8000 weaponsmith 3",
                "/nation village refresh", "hurt " + a + " 50", "hurt " + b + " 50", "/timeshrink 97", "tick 247");
        VillageData.Village v = village(s);
        assertEquals(5, VillageProductionQueue.countItem(v.storage, Items.f_42616_));
        assertEquals(10, v.mood);
        assertEquals(45, v.taxRate);
        s.run("tick 247");
        assertEquals(15, v.mood);
        assertEquals(40, v.taxRate);
    }

    @Test
    void job10CitizenDeathCostsMoodAndSlayingTheMayorClaimsTheVillage() {
        Session s = new Session();
        unownedVillage(s, -7000, -8200);
        spawn(s, "spawn villager -7002 64 -8200");
        s.run("/nation village refresh");
        VillageData.Village v = village(s);
        // Killing the only villager, the mayor, hands the village to the player and leaves mood at
        // 40.
        String out = s.run("hurt " + mayorId(s) + " 50");
        assertTrue(out.contains("Player has claimed " + v.name + " by slaying its mayor!"), out);
        assertEquals("Player", v.ownerName);
        assertEquals(40, v.mood);
    }

    @Test
    void job11BrokenBellDestroysItsVillageAndNation() {
        Session s = new Session();
        int id = spawn(s, "place bell -7000 64 -8400", "chat Ashford", "spawn villager -7002 64 -8400");
        // Breaking the bell removes the village and its one-village nation, and clears the
        // villager's home tag.
        String out = s.run("break -7000 64 -8400", "tp -7000 64 -8400", "/nation village list");
        assertTrue(out.contains("Ashford was destroyed to the ground"), out);
        assertTrue(out.contains("No villages registered in this dimension."), out);
        assertTrue(NationData.get(s.host.level).getAllNations().isEmpty());
        assertEquals("", home(s, id));
    }

    @Test
    void job19AVillageAtMoodZeroRebelsAndItsUnrestFallsBack() {
        Session s = new Session();
        int[] ids = new int[3];
        s.run("place bell -7000 64 -8600", "chat Grimvale");
        for (int i = 0; i < 3; i++) ids[i] = spawn(s, "spawn villager " + (-7002 + i) + " 64 -8600");
        // All three citizens die, so the village's mood falls far enough to trigger rebellion once
        // the shrunk days pass.
        for (int id : ids) s.run("hurt " + id + " 50");
        VillageData.Village v = village(s);
        String parent = v.nationId;
        String out = s.run("/timeshrink 100", "tick 240");
        assertTrue(out.contains("Grimvale rebelled from"), out);
        assertNull(NationData.get(s.host.level).getNationById(parent));
        // After rebelling the village is reset to mood 50 with unrest 3. One more period at mood
        // 50 then lowers unrest by 1, as the unrest rules in VillageRulesTest require.
        assertEquals(50, v.mood);
        assertEquals(3, v.unrestScore);
        s.run("tick 240");
        assertEquals(2, v.unrestScore);
    }
}
