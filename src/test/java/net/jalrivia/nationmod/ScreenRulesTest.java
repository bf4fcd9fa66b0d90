/*
 * Checks the server-side rules behind the mayor and storage screens. It sends packets directly and
 * captures the server's printed replies. It also uses console clicks to check tax clamping,
 * authority by owner or king, the menu's stats and census tabs, and the shift-click limit. The
 * village helper turns a bell's x coordinate into a village, and uuid turns a printed entity id
 * into a UUID.
 */
package net.jalrivia.nationmod;

import static net.jalrivia.nationmod.ScreensTest.find;
import static net.jalrivia.nationmod.ScreensTest.unownedVillageWithMayor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.network.MayorBuyoutPacket;
import net.jalrivia.nationmod.network.ModNetwork;
import net.jalrivia.nationmod.network.SetTaxRatePacket;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageCensusEntry;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageStorageMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The rules the mayor and storage screens rest on: buy-out checks, tax authority, menu info, shift-clicks. */
class ScreenRulesTest {
    /** Sends the packet from the client as the player and returns what the server printed. */
    static String send(Session s, Object packet) {
        // server.out is swapped for a buffer and restored right after sendToServer returns. The
        // returned text therefore holds only what the server printed while handling this one
        // packet, and the assertions assume the packet was handled before the call returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = s.host.server.out;
        s.host.server.out = new PrintStream(out, true);
        ModNetwork.CHANNEL.sendToServer(packet);
        s.host.server.out = console;
        return out.toString();
    }

    static VillageData.Village village(Session s, int x) {
        // A village id is built from the bell position, so this helper only finds villages whose
        // bell sits at y 64, z 10.
        return VillageData.get(s.host.level).getVillageById("minecraft:overworld:" + x + ":64:10");
    }

    static UUID uuid(Session s, String id) {
        // The id is the decimal entity id the console prints, and the UUID comes from m_20148_ on
        // that entity.
        return s.host.level.getEntityById(Integer.parseInt(id)).m_20148_();
    }

    @Test
    void buyOutIsCheckedAgainOnTheServer() {
        Session s = new Session();
        String first = unownedVillageWithMayor(s, 2000);
        // Sixty-three is one short of the price, so the second packet must be refused and all 63
        // must still be in the inventory afterwards.
        s.host.player.m_150109_().setItem(0, new ItemStack(Items.f_42616_, 63));
        // A random UUID matches no villager, so the server treats it as a mayor that no longer
        // exists.
        assertTrue(send(s, new MayorBuyoutPacket(UUID.randomUUID())).contains("This villager is no longer a mayor."));
        assertTrue(send(s, new MayorBuyoutPacket(uuid(s, first))).contains("You need 64 emeralds"));
        assertEquals(63, s.host.player.m_150109_().m_18947_(Items.f_42616_));

        // Founding a second village at 2300 makes the player an owner. Adding 64 more gives 127 in
        // all, so the refusal below comes from ownership, not from money.
        s.run("place bell 2300 64 10", "chat cancel");
        s.host.player.m_150109_().setItem(1, new ItemStack(Items.f_42616_, 64));
        assertTrue(send(s, new MayorBuyoutPacket(uuid(s, first))).contains("You already own a village."));
        assertEquals("", village(s, 2000).ownerUuid);
    }

    @Test
    void taxRateFollowsOwnerAndKingRulesAndIsClamped() {
        Session s = new Session();
        unownedVillageWithMayor(s, 3000);
        s.run("place bell 3300 64 10", "chat Taxford");
        VillageData.Village unowned = village(s, 3000), owned = village(s, 3300);
        assertTrue(s.run("sneakuse 3000 64 10").contains("[message] You do not own this village."));
        assertTrue(send(s, new SetTaxRatePacket(unowned.id, 20)).contains("You are not authorized"));
        // A null id and an unknown id each have their own message, and both are checked before any
        // authority rule.
        assertTrue(send(s, new SetTaxRatePacket(null, 20)).contains("Error: no village ID received."));
        assertTrue(send(s, new SetTaxRatePacket("minecraft:overworld:0:0:0", 20)).contains("Village not found."));

        // Out-of-range rates are clamped: 150 becomes 100 and -5 becomes 0.
        assertTrue(send(s, new SetTaxRatePacket(owned.id, 150)).contains("Tax rate set to 100%."));
        send(s, new SetTaxRatePacket(owned.id, -5));
        assertEquals(0, owned.taxRate);

        NationData nations = NationData.get(s.host.level);
        // Once the nation has a villager king, or a king who is another player, the owner can no
        // longer set the rate, and it stays at 0.
        nations.setKingVillager(owned.nationId, UUID.randomUUID().toString());
        assertTrue(send(s, new SetTaxRatePacket(owned.id, 30)).contains("ruled by a villager king"));
        nations.setKingPlayer(owned.nationId, UUID.randomUUID().toString());
        assertTrue(send(s, new SetTaxRatePacket(owned.id, 30)).contains("Only the nation's king may change tax rates."));
        assertEquals(0, owned.taxRate);
        // Opening the stats tab (click 180 15) as a non-king must show the rate as plain text with
        // no slider.
        String noSlider = s.run("sneakuse 3300 64 10", "click 180 15", "screen");
        assertTrue(noSlider.contains("text \"Tax Rate: 0%\" at 170,64") && !noSlider.contains("slider"), noSlider);

        // Being the king of the unowned village's nation is enough to set that village's tax, even
        // without owning it.
        nations.setKingPlayer(unowned.nationId, s.host.player.m_20148_().toString());
        assertTrue(send(s, new SetTaxRatePacket(unowned.id, 80)).contains("Tax rate set to 80%."));
        assertEquals(80, unowned.taxRate);
    }

    @Test
    void kingsStorageMenuIsRebuiltFromTheBufferOnTheClient() {
        Session s = new Session();
        unownedVillageWithMayor(s, 4000);
        // The armorer joins the mayor, giving the population of 2 that the census must show.
        s.run("spawn villager 4004 64 12 armorer 1", "/nation village refresh");
        String nation = find("Nation: +(.+) \\[CAPITAL]", s.run("/nation village info"));
        String stats = s.run("/nation setking \"" + nation + "\" player Player", "sneakuse 4000 64 10", "click 180 15", "screen");
        assertTrue(stats.contains("slider \"Tax Rate: 50%\"") && stats.contains("text \"Happiness: 70/250"), stats);
        String census = s.run("click 290 15", "screen");
        // The server-side menu supplies the expected populationCap and census entries. The client
        // screen must print the same values, so whatever the screen shows has to come from data
        // sent with the menu.
        VillageStorageMenu server = (VillageStorageMenu) s.host.player.containerMenu;
        assertTrue(census.contains("text \"Population: 2\"") && census.contains("text \"Population Cap: " + server.populationCap + "\""), census);
        assertEquals(2, server.censusEntries.size());
        for (VillageCensusEntry entry : server.censusEntries) {
            assertTrue(census.contains("text \"" + entry.name + " - " + entry.profession + "\""), census);
        }
    }

    @Test
    void shiftClickStopsWhenTheOtherSideIsFull() {
        Session s = new Session();
        // Slot 57 moves the 64 given items into storage slot 0. Then 2304 iron ingots, which is 36
        // stacks of 64, fill the player's 36 main slots. After that, slot 0 tries to shift-click
        // the stack back.
        s.run("place bell 5000 64 10", "chat Shiftwell", "give emerald 64", "sneakuse 5000 64 10", "slot 57",
                "give iron_ingot 2304", "slot 0");
        // Nothing moved: storage still holds all 64 and the player holds none of Items.f_42616_.
        assertEquals(64, village(s, 5000).storage.getStackInSlot(0).getCount());
        assertEquals(0, s.host.player.m_150109_().m_18947_(Items.f_42616_));
    }
}
