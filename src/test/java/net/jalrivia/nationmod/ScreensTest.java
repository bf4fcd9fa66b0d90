/*
 * Drives the mayor screen, the storage screen tabs and the render output through console commands
 * and checks the printed screen text. id picks the last printed entity id, and find extracts a
 * regex group or fails with the text. unownedVillageWithMayor builds an ownerless village whose
 * single farmer becomes mayor and is shared with ScreenRulesTest.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Jobs 7 (mayor screen and buy-out), 8 (village storage screen) and 22 (rendering), from the console. */
class ScreensTest {
    /** The last "... id N" printed. */
    static String id(String out) {
        // Keeps overwriting last, so for "id 12 ... id 15" it returns "15". With no match it
        // returns null.
        Matcher m = Pattern.compile("id (\\d+)").matcher(out);
        String last = null;
        while (m.find()) last = m.group(1);
        return last;
    }

    /** First group of the pattern in out. */
    static String find(String regex, String out) {
        Matcher m = Pattern.compile(regex).matcher(out);
        // Asserting the match first means a missing pattern fails with the regex and the full text
        // in the message, rather than with an exception from group(1).
        assertTrue(m.find(), regex + " in " + out);
        return m.group(1);
    }

    /** An unowned village at the bell with one villager elected mayor; returns the mayor's id. */
    static String unownedVillageWithMayor(Session s, int x) {
        // The player founds the village, keeps the default name and deletes it as their own. The
        // sneak-click then leaves it ownerless before the villager is spawned two blocks east.
        s.run("place bell " + x + " 64 10", "chat cancel", "tp " + x + " 64 10", "/nation village delete",
                "sneakuse " + x + " 64 10");
        String mayor = id(s.run("spawn villager " + (x + 2) + " 64 10 farmer 2"));
        s.run("/nation village refresh");
        return mayor;
    }

    @Test
    void mayorScreenBuyOutMakesPlayerOwner() {
        Session s = new Session();
        String mayor = unownedVillageWithMayor(s, 110);
        // The player holds nothing yet, so the buy-out button is drawn inactive and pressing it
        // finds no active button.
        String poor = s.run("use " + mayor, "screen", "press Become Owner (64 Emeralds)");
        assertTrue(poor.contains("button \"Become Owner (64 Emeralds)\" at 140,145 (inactive)"), poor);
        assertTrue(poor.contains("no active button"), poor);
        // 70 are given and 64 are spent on the buy-out, leaving the 6 checked below, and the
        // screen closes afterwards.
        String out = s.run("close", "give emerald 70", "use " + mayor, "screen", "press Become Owner (64 Emeralds)", "screen");
        String village = find("text \"Mayor of ([^\"]+)\"", out);
        assertTrue(out.contains("(active)") && out.contains("Spend 64 emeralds to become the owner."), out);
        assertTrue(out.contains("[broadcast] Player is now the owner of " + village + "."), out);
        assertTrue(out.endsWith("no screen open\n"), out);
        assertEquals(6, s.host.player.m_150109_().m_18947_(Items.f_42616_));
        assertEquals(s.host.player.m_20148_().toString(), ScreenRulesTest.village(s, 110).ownerUuid);
        // The buy-out clears the village's mayor id and the former mayor's head slot.
        assertEquals("", ScreenRulesTest.village(s, 110).mayorVillagerId);
        assertTrue(((LivingEntity) s.host.level.getEntityById(Integer.parseInt(mayor))).m_6844_(EquipmentSlot.HEAD).m_41619_());
    }

    @Test
    void storageScreenTabsMoveStacksAndSetTax() {
        Session s = new Session();
        s.run("place bell 210 64 10", "chat Storeton", "give emerald 20");
        for (int i = 0; i < 10; i++) s.run("spawn villager " + (205 + i) + " 64 12 farmer 1");
        // Slot 57 moves all 20 given items into storage slot 0, which the screen draws at 186,56.
        String storage = s.run("tick", "tp 210 64 10", "sneakuse 210 64 10", "slot 57", "screen");
        assertTrue(storage.contains("item \"20 minecraft:emerald\" at 186,56"), storage); // storage slot 0
        assertEquals(0, s.host.player.m_150109_().m_18947_(Items.f_42616_));

        String census = s.run("click 290 15", "screen");
        assertTrue(census.contains("text \"Population: 10\"") && !census.contains("item \""), census);
        // Census rows are 14 pixels apart. After clicking the list and scrolling by -1, the name
        // that was at y 104 must be drawn at y 90.
        String second = find("text \"([^\"]+) - Farmer\" at 170,104", census);
        String scrolled = s.run("click 240 150", "scroll -1", "screen");
        assertEquals(second, find("text \"([^\"]+) - Farmer\" at 170,90", scrolled));

        // Clicking 180 15 opens the stats tab, and clicking the slider at 200 90 sets the rate to
        // 23%.
        String stats = s.run("click 180 15", "click 200 90", "tick", "screen", "/nation village list");
        assertTrue(stats.contains("[message] Tax rate set to 23%."), stats);
        // A rate of 23% falls in the lowest tax band, which VillageRulesTest shows raises mood by
        // 10, hence "+10 / 100 ticks".
        assertTrue(stats.contains("text \"Happiness: 70/250 (+10 / 100 ticks)\"")
                && stats.contains("text \"Status: Moderately Happy\"") && stats.contains("Tax: 23%"), stats);
    }

    @Test
    void storageClosesOnceItsBellIsGoneOrOutOfReach() {
        Session s = new Session();
        s.run("place bell 410 64 10", "chat Bellford", "place bell 610 64 10", "chat Farbell", "give emerald 5");
        // The bell is broken while the menu is open. After a tick the screen and menu must be
        // gone, and the 5 items stay with the player because no slot move could run.
        s.run("tp 410 64 10", "sneakuse 410 64 10", "break 410 64 10", "tp 610 64 10", "tick");
        assertEquals("no screen open\nno menu open\n", s.run("screen", "slot 57"));
        assertEquals(5, s.host.player.m_150109_().m_18947_(Items.f_42616_));
        s.run("sneakuse 610 64 10", "tick");
        assertTrue(s.run("screen").contains("Farbell"), s.output());
        // Moving 20 blocks away from the open bell at 610 64 10 and ticking closes the screen.
        assertEquals("no screen open\n", s.run("tp 610 64 30", "tick", "screen"));
    }

    @Test
    void renderDrawsRoleHelmetsHeadItemsAndFireball() {
        Session s = new Session();
        String mayor = unownedVillageWithMayor(s, 310);
        String guard = id(s.run("spawn nationmod:nation_guard 313 64 13"));
        String zombie = id(s.run("spawn zombie_villager 314 64 14"));
        ((LivingEntity) s.host.level.getEntityById(Integer.parseInt(zombie)))
                .m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        String fireball = id(s.run("spawn nationmod:nation_bombardment_fireball 308 66 8"));
        String out = s.run("render");
        assertTrue(out.contains("minecraft:villager #" + mayor + " VillagerHelmetLayer: minecraft:textures/models/armor/leather_layer_1.png"), out);
        assertTrue(out.contains("nationmod:nation_guard #" + guard + " VillagerHelmetLayer: minecraft:textures/models/armor/iron_layer_1.png"), out);
        assertTrue(out.contains("minecraft:zombie_villager #" + zombie + " ZombieVillagerHelmetLayer: minecraft:leather_helmet (head) scale 0.625"), out);
        assertTrue(out.contains("#" + fireball + " ThrownItemRenderer: minecraft:fire_charge (ground) scale 3.0 full-bright"), out);

        String info = s.run("/nation village info");
        // Making the mayor a villager king must switch its helmet texture from leather to gold on
        // the next render.
        String king = s.run("/nation setking \"" + find("Nation: +(.+) \\[CAPITAL]", info) + "\" villager "
                + find("Mayor ID: +(\\S+)", info), "render");
        assertTrue(king.contains("#" + mayor + " VillagerHelmetLayer: minecraft:textures/models/armor/gold_layer_1.png"), king);
    }
}
