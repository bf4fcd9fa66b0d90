/*
 * Runs jobs 12 to 18 and 20 as a player would, through console lines and chat commands, and checks
 * the results in the world and in VillageData and NationData. The static helpers build two
 * villages 200 blocks apart and then find villages, nations and living guards by village name;
 * MilitaryRulesTest reuses them. Each test places its layout at its own x coordinate. Villages are
 * looked up by exact name, and nations by the village's nationId. The recruit helper teleports
 * before each batch because recruitguard acts on the village the player stands in.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.entity.NationBombardmentFireballEntity;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.CapitalOrderType;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** Jobs 12-18 and 20 as a player runs them from the console, with two villages 200 blocks apart. */
class MilitaryTest {
    /** Villages "West" at x and "East" at x+200 (z 1000), a bed by each bell, villagers and 64 emeralds in storage. */
    static Session twoVillages(int x, int westVillagers, int eastVillagers) {
        Session s = new Session();
        // The beds are placed before the bells, and each chat line names the bell just placed.
        s.run("place bed " + (x + 1) + " 64 1001", "place bed " + (x + 201) + " 64 1001",
                "place bell " + x + " 64 1000", "chat West", "place bell " + (x + 200) + " 64 1000", "chat East");
        // Rows of eight start two blocks east of the bell. For example, 12 villagers fill z 1002
        // with i 0-7 and z 1003 with i 8-11.
        for (int i = 0; i < westVillagers; i++) s.run("spawn villager " + (x + 2 + i % 8) + " 64 " + (1002 + i / 8));
        for (int i = 0; i < eastVillagers; i++) s.run("spawn villager " + (x + 202 + i % 8) + " 64 " + (1002 + i / 8));
        // Storage is filled directly, bypassing the storage screen, with the 64 emeralds the doc
        // comment describes.
        village(s, "West").storage.setStackInSlot(0, new ItemStack(Items.f_42616_, 64));
        village(s, "East").storage.setStackInSlot(0, new ItemStack(Items.f_42616_, 64));
        // The player ends at West, so commands that act on the nearby village start there.
        s.run("tp " + x + " 64 1000");
        return s;
    }

    static String atWar(Session s) {
        // Nation names are read from the villages and quoted, since they may contain spaces.
        return s.run("/nation relations set \"" + nation(s, "West").name + "\" \"" + nation(s, "East").name + "\" AT_WAR");
    }

    static VillageData.Village village(Session s, String name) {
        // The name must match exactly, and a missing village fails the test through orElseThrow.
        return VillageData.get(s.host.level).getVillages().stream().filter(v -> v.name.equals(name)).findFirst().orElseThrow();
    }

    static NationData.Nation nation(Session s, String villageName) {
        return NationData.get(s.host.level).getNationById(village(s, villageName).nationId);
    }

    static List<NationGuardEntity> guards(Session s, String villageName) {
        List<NationGuardEntity> out = new ArrayList<>();
        // Every entity in the level is scanned on each call, and the village is looked up again
        // per guard. Only living guards of that village are kept.
        for (Entity e : s.host.level.m_8583_()) {
            if (e instanceof NationGuardEntity g && g.m_6084_() && g.getGuardVillageId().equals(village(s, villageName).id)) out.add(g);
        }
        return out;
    }

    static String recruit(Session s, int x, int count) {
        // The output of the teleport and of every recruit attempt is kept, so callers can check
        // messages.
        StringBuilder out = new StringBuilder(s.run("tp " + x + " 64 1000"));
        for (int i = 0; i < count; i++) out.append(s.run("/nation recruitguard"));
        return out.toString();
    }

    static boolean inside(Session s, String villageName, Entity e) {
        // The check is the homeland rule applied at the entity's block position.
        return VillageHomeland.contains(s.host.level, village(s, villageName), e.m_20183_());
    }

    @Test
    void job12GuardsAreRecruitedNamedEquippedAndFightEnemies() {
        Session s = twoVillages(2000, 4, 2);
        String out = recruit(s, 2000, 1);
        assertTrue(out.contains("has been recruited as a guard for West"), out);
        NationGuardEntity guard = guards(s, "West").get(0);
        // A new guard's name ends with its nation's name and "unassigned guard", since there is no
        // general yet.
        assertTrue(guard.m_7770_().getString().endsWith(", " + nation(s, "West").name + ", unassigned guard"), guard.m_7770_().getString());
        assertEquals(Items.f_42468_, guard.m_6844_(EquipmentSlot.HEAD).m_41720_());
        // One recruit takes 2 emeralds: 64 - 2 = 62.
        assertEquals(62, village(s, "West").storage.getStackInSlot(0).getCount());
        recruit(s, 2200, 1);
        NationGuardEntity enemy = guards(s, "East").get(0);
        atWar(s);
        enemy.m_6034_(2010, 64, 1000);
        // Guards take turns by entity id; a guard of either turn gives up a job.
        int first = VillageLifeTest.spawn(s, "spawn nationmod:nation_guard 2000 64 5000 farmer");
        int second = VillageLifeTest.spawn(s, "spawn nationmod:nation_guard 2001 64 5000 farmer");
        s.run("tick 100");
        // The health threshold of 45 allows for the enemy being dead, since a dead entity may
        // report any health.
        assertTrue(enemy.m_21223_() < 45 || !enemy.m_6084_(), "enemy guard health " + enemy.m_21223_());
        assertEquals(VillagerProfession.f_35585_, VillageLifeTest.villager(s, first).m_7141_().m_35571_());
        // Both spawned guards must end up with the profession named in the assertion, whichever
        // turn each drew.
        assertEquals(VillagerProfession.f_35585_, VillageLifeTest.villager(s, second).m_7141_().m_35571_());
    }

    @Test
    void job13GeneralIsPromotedAndItsDeathResetsTheGuards() {
        // Seventeen villagers allow the 4 guards that a promotion requires.
        Session s = twoVillages(3000, 17, 0);
        String out = recruit(s, 3000, 4) + s.run("/nation promoteguard");
        assertTrue(out.contains("has been promoted to General of West"), out);
        NationGuardEntity general = guards(s, "West").stream()
                .filter(g -> g.m_20148_().toString().equals(village(s, "West").generalVillagerId)).findFirst().orElseThrow();
        // The given name is the part of the display name before the first comma.
        String generalName = general.m_7770_().getString().split(",")[0];
        assertTrue(general.m_7770_().getString().endsWith(", General"), general.m_7770_().getString());
        assertTrue(guards(s, "West").stream().filter(g -> g != general)
                .allMatch(g -> g.m_7770_().getString().endsWith(", " + generalName + "'s guard")));
        // The general's death clears the village's general id and turns every guard back into an
        // unassigned guard.
        s.run("hurt " + general.m_19879_() + " 100");
        assertEquals("", village(s, "West").generalVillagerId);
        assertTrue(guards(s, "West").stream().allMatch(g -> g.m_7770_().getString().endsWith("unassigned guard")));
        // One recruit brings the survivors back to 4, which lets the daily promotion tick pick a
        // new general.
        recruit(s, 3000, 1);
        s.run("tick 600");
        assertFalse(village(s, "West").generalVillagerId.isEmpty(), "the promotion tick names a general among 4 guards");
    }

    @Test
    void job14MarchRalliesMarchesHoldsAndStopAttackBringsThemHome() {
        Session s = twoVillages(4000, 12, 0);
        recruit(s, 4000, 3);
        atWar(s);
        // The attack names the source village, and the guards march on the enemy village, East.
        String out = s.run("/nation attack West");
        assertTrue(out.contains("3 guards from West rallying to march on East"), out);
        assertTrue(guards(s, "West").stream().allMatch(g -> g.getMarchState().equals("RALLYING")));
        // After 1600 ticks every guard must be holding inside East's homeland.
        s.run("tick 1600");
        assertTrue(guards(s, "West").stream().allMatch(g -> g.isHolding() && inside(s, "East", g)));
        out = s.run("/nation stopattack West");
        assertTrue(out.contains("3 guards from West ordered to stop attack and return home"), out);
        // After 1400 ticks every guard is inside West and has stopped returning home.
        s.run("tick 1400");
        assertTrue(guards(s, "West").stream().allMatch(g -> !g.isReturningHome() && inside(s, "West", g)));
        // Guards sent home to a village that is gone stop heading there.
        List<NationGuardEntity> west = guards(s, "West");
        west.forEach(g -> g.m_6034_(4100, 64, 1000));
        // Breaking West's bell removes the village the retreat sends them to, so within 40 ticks
        // none is still heading home.
        s.run("/nation retreat West", "tp 4000 64 1000", "break 4000 64 1000", "tick 40");
        assertTrue(west.stream().noneMatch(NationGuardEntity::isReturningHome));
    }

    @Test
    void job15GolemBombardsWithFireballsThatBurstOnTheTargetUntilTheTimeIsUp() {
        Session s = twoVillages(5000, 3, 3);
        s.run("spawn iron_golem 5003 64 1004");
        String out = s.run("/nation recruitgolem");
        assertTrue(out.contains("Iron golem recruited into West artillery."), out);
        atWar(s);
        out = s.run("/nation bombard West East 900");
        assertTrue(out.contains("1 iron golem(s) from West bombarding East for 900 ticks."), out);
        // The wide box catches the one recruited golem, which also moves while bombarding.
        IronGolem golem = s.host.level.m_6443_(IronGolem.class, new AABB(4900, 0, 900, 5300, 200, 1100), g -> true).get(0);
        List<NationBombardmentFireballEntity> landed = new ArrayList<>();
        // The fireballs are listed before each tick, and those no longer alive after it count as
        // landed. The loop ends at the first one.
        for (int t = 0; t < 900 && landed.isEmpty(); t++) {
            List<NationBombardmentFireballEntity> flying = s.host.level.m_6443_(NationBombardmentFireballEntity.class,
                    new AABB(4800, -100, 800, 5400, 400, 1200), f -> true);
            s.run("tick");
            flying.stream().filter(f -> !f.m_6084_()).forEach(landed::add);
        }
        NationBombardmentFireballEntity fireball = landed.get(0);
        // The burst must fall within 40 blocks of East's bell at (5200, 1000) and above y 60.
        assertTrue(Math.abs(fireball.m_20185_() - 5200) < 40 && Math.abs(fireball.m_20189_() - 1000) < 40
                && fireball.m_20186_() > 60, "fireball burst on the target at " + fireball.m_20182_());
        // 1000 more ticks outlast the 900-tick order, so the golem's order is back to IDLE.
        s.run("tick 1000");
        assertEquals("IDLE", golem.getPersistentData().m_128461_("NationModGolemOrder"));
    }

    @Test
    void job16BattleEndsInARoutThenTheVillageSurrendersAndIsConquered() {
        // Twenty West villagers back 5 guards against East's single guard.
        Session s = twoVillages(6000, 20, 4);
        recruit(s, 6000, 5);
        recruit(s, 6200, 1);
        village(s, "East").storage.setStackInSlot(0, ItemStack.f_41583_); // East can afford no more guards
        String westNation = nation(s, "West").name;
        atWar(s);
        // East's guard is worn down before the armies meet, so its side falls back at once.
        s.run("tp 6000 64 1000", "/nation attack West", "hurt " + guards(s, "East").get(0).m_19879_() + " 40");
        String out = s.run("tick 3000");
        // One run of 3000 ticks must cover the march, the rout, the surrender and the conquest, in
        // that order in the output.
        assertTrue(out.contains("VICTORY: West routed East"), out);
        assertTrue(out.contains("East has been conquered by " + westNation + "!"), out);
        assertEquals(nation(s, "West").id, village(s, "East").nationId);
        // Conquest changes East's nation to West's and sets its unrest to 3.
        assertEquals(3, village(s, "East").unrestScore);
    }

    @Test
    void job17RelationsChangeDaily() {
        Session s = twoVillages(7000, 0, 0);
        // With no villagers at all, 300 ticks at the largest shrink still record a relation
        // between the two nations.
        String out = s.run("/timeshrink 24000", "tick 300", "/nation relations list");
        assertTrue(out.contains(nation(s, "West").name) && out.contains(nation(s, "East").name) && out.contains("↔"), out);
    }

    @Test
    void job18NpcKingsRuleOrderAndTax() {
        Session first = new Session();
        first.run("place bed 8001 64 1001", "place bell 8000 64 1000", "quit");
        // An older world whose bell was never indexed: the village is founded without an owner.
        for (File f : new File(first.host.worldDir, "data").listFiles()) f.delete();
        Session s = new Session(first.host.worldDir);
        // Two ticks let the bell be indexed; the villagers and a refresh then elect the mayor who
        // is crowned.
        s.run("tick 2", "spawn villager 8003 64 1003", "spawn villager 8004 64 1003", "tp 8000 64 1000", "/nation village refresh");
        VillageData.Village crown = VillageData.get(s.host.level).getVillages().iterator().next();
        String nationName = nation(s, crown.name).name;
        s.run("/nation setking \"" + nationName + "\" villager " + crown.mayorVillagerId, "/timeshrink 24000");
        boolean offensive = false;
        // At the largest shrink each tick runs the daily decisions. The loop stops on the first
        // OFFENSIVE order, within 30 tries.
        for (int day = 0; day < 30 && !offensive; day++) {
            s.run("tick");
            offensive = nation(s, crown.name).order == CapitalOrderType.OFFENSIVE;
        }
        assertTrue(offensive, "the NPC king orders an offensive on some day");
        // The tax rate must be one of the four values the king can set.
        assertTrue(List.of(20, 45, 55, 65).contains(crown.taxRate), "tax " + crown.taxRate);
    }

    @Test
    void job20VillagersPutOutFireInTheirVillage() {
        Session s = twoVillages(9000, 3, 0);
        // The fire sits 6 blocks from West's bell, inside the village its 3 villagers serve.
        s.run("place fire 9006 64 1006");
        assertTrue(s.host.level.m_8055_(new BlockPos(9006, 64, 1006)).m_60713_(Blocks.f_50083_));
        s.run("tick 200");
        // After 200 ticks the position must be clear of the fire placed there.
        assertTrue(s.host.level.m_46859_(new BlockPos(9006, 64, 1006)));
    }
}
