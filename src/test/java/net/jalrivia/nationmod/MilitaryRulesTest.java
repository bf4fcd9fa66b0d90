/*
 * Checks the rules the military jobs depend on: target sharing, retreat and pursuit, surrender
 * ratios, golem orders, war and peace transitions, burning and starvation, and villager-king
 * succession. Most tests reuse MilitaryTest's two-village layout (West at x, East at x+200, z
 * 1000) through its static helpers and then step the world with tick commands. Some read or set
 * state directly through VillageData, NationData and BattleManager instead of commands, to reach
 * exact conditions such as a given guard count. kingdom builds a two-village realm with villager
 * mayors by clearing saved data and restarting the world, then crowning the capital's mayor.
 */
package net.jalrivia.nationmod;

import static net.jalrivia.nationmod.MilitaryTest.atWar;
import static net.jalrivia.nationmod.MilitaryTest.guards;
import static net.jalrivia.nationmod.MilitaryTest.nation;
import static net.jalrivia.nationmod.MilitaryTest.recruit;
import static net.jalrivia.nationmod.MilitaryTest.twoVillages;
import static net.jalrivia.nationmod.MilitaryTest.village;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.BattleManager;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** The rules the military jobs rest on. */
class MilitaryRulesTest {
    @Test
    void atMostTwoGuardsShareAVillagerButAllMayAttackAnEnemyGuard() {
        // Twelve West villagers leave room for 3 guards; East gets 1, which becomes the enemy
        // below.
        Session s = twoVillages(10000, 12, 2);
        recruit(s, 10000, 3);
        recruit(s, 10200, 1);
        atWar(s);
        NationGuardEntity enemy = guards(s, "East").get(0);
        enemy.m_6034_(10006, 64, 1006);
        s.run("tick 3");
        // All three West guards must report the single enemy guard, so a guard is not limited to
        // sharing.
        assertEquals(3, guards(s, "West").stream().filter(g -> g.m_5448_() == enemy).count());
        // After the enemy guard takes 100 damage, the check moves on to an ordinary East villager.
        s.run("hurt " + enemy.m_19879_() + " 100", "tick 3");
        // The box spans 10190-10220 around East's bell at 10200. Guards are excluded by the filter
        // because the Villager query also returns NationGuardEntity instances.
        Villager villager = s.host.level.m_6443_(Villager.class, new AABB(10190, 0, 990, 10220, 100, 1020),
                v -> !(v instanceof NationGuardEntity)).get(0);
        for (NationGuardEntity g : guards(s, "West")) g.m_6034_(villager.m_20185_() + 3, 64, villager.m_20189_());
        s.run("tick 3");
        // Only 2 of the 3 West guards take the villager, which is the two-per-villager limit.
        assertEquals(2, guards(s, "West").stream().filter(g -> g.m_5448_() == villager).count());
    }

    @Test
    void onlyAnActiveSideRetreatsAndTheStrongerSidePursues() {
        // West gets no guards and East gets one, which sets up the pursuit comparison.
        Session s = twoVillages(11000, 4, 4);
        recruit(s, 11200, 1);
        String west = village(s, "West").id, east = village(s, "East").id;
        NationData data = NationData.get(s.host.level);
        // The battle is created directly between West and East, at a point midway between the
        // bells, so no marching is needed.
        NationData.Battle battle = data.createBattle(west, east, new BlockPos(11100, 64, 1000),
                new BlockPos(11000, 64, 1000), new BlockPos(11200, 64, 1000), 0);
        assertTrue(BattleManager.requestRetreat(s.host.level, west));
        // A second request from the same side returns false once its state is RETREATING.
        assertFalse(BattleManager.requestRetreat(s.host.level, west), "a retreating side cannot retreat again");
        assertEquals(NationData.BattleState.RETREATING, battle.stateFor(west));
        // East, with its one guard, pursues a West side that has none.
        assertTrue(battle.isPursuing(east), "one guard pursues none");
        assertTrue(BattleManager.requestRetreat(s.host.level, east));
        // After East also retreats, West neither has guards nor better morale, so it does not
        // pursue.
        assertFalse(battle.isPursuing(west), "no guards and no better morale: no pursuit");
    }

    @Test
    void aVillageSurrendersToFiveAttackersPerDefender() {
        // Twenty West villagers allow 5 guards. East's guard count is then set directly rather
        // than by recruiting.
        Session s = twoVillages(12000, 20, 1);
        recruit(s, 12000, 5);
        atWar(s);
        VillageData data = VillageData.get(s.host.level);
        VillageData.Village east = village(s, "East");
        data.setGuardCount(east, 2);
        // Every West guard is put on hold next to East's bell with East as its march target, the
        // state an arriving army is in.
        for (NationGuardEntity g : guards(s, "West")) {
            g.m_6034_(12205, 64, 1005);
            g.setMarchState(NationGuardEntity.MARCH_HOLDING);
            g.setMarchTargetVillageId(east.id);
        }
        s.run("tick 100");
        // 5 attackers against 2 defenders is 2.5 per defender, below the ratio of 5.
        assertNotEquals(nation(s, "West").id, east.nationId, "5 attackers do not beat 2 defenders");
        // With 1 defender the ratio reaches 5 per defender, and the next 100 ticks must bring the
        // surrender.
        data.setGuardCount(east, 1);
        String out = s.run("tick 100");
        assertTrue(out.contains("East has been conquered by " + nation(s, "West").name), out);
        // A conquered village starts with an unrest score of 3, the same value job16 checks after
        // a battle.
        assertEquals(3, east.unrestScore);
    }

    @Test
    void golemsAreRecruitedNearTheVillageAndObeyOrdersOnlyAtWar() {
        Session s = twoVillages(13000, 3, 2);
        // This golem is 50 blocks from West's bell and is not found; the next one, at 35 blocks,
        // is.
        s.run("spawn iron_golem 13050 64 1000");
        assertTrue(s.run("/nation recruitgolem").contains("No unrecruited iron golem found near West."));
        s.run("spawn iron_golem 13035 64 1000");
        assertTrue(s.run("/nation recruitgolem").contains("Iron golem recruited into West artillery."));
        // The narrow box around x 13035 picks the recruited golem, not the one at 13050.
        IronGolem golem = s.host.level.m_6443_(IronGolem.class, new AABB(13030, 0, 990, 13040, 100, 1010), g -> true).get(0);
        assertTrue(s.run("/nation golemattack East").contains("The two nations must be AT_WAR."));
        atWar(s);
        s.run("/nation bombard East", "tick 700");
        // After 700 ticks of bombarding, the golem stands within 12 blocks of 13104, which is 96
        // blocks short of East's bell at 13200.
        assertTrue(Math.abs(golem.m_20185_() - 13104) <= 12, "golem stands off 96 blocks from East: " + golem.m_20182_());
        // The fireballs may have killed East's villagers: a newcomer joins East.
        s.run("/nation golemattack East", "spawn villager 13203 64 1003");
        // The loop stops as soon as the golem has any target, capped at 800 single ticks.
        for (int t = 0; t < 800 && golem.m_5448_() == null; t++) s.run("tick");
        // The target must be a villager whose home village id is East's, so the new arrival counts
        // once it joins East.
        assertTrue(golem.m_5448_() instanceof Villager v && v.getPersistentData().m_128461_("NationModHomeVillageId").equals(village(s, "East").id));
        s.run("/nation relations set \"" + nation(s, "West").name + "\" \"" + nation(s, "East").name + "\" NEUTRAL");
        // Setting the nations to NEUTRAL returns the golem's order to IDLE without any tick.
        assertEquals("IDLE", golem.getPersistentData().m_128461_("NationModGolemOrder"));
    }

    @Test
    void warSetsRepresentativesOnEachOtherAndPeaceSendsGuardsHome() {
        // One guard per village. Their set positions leave 70 blocks between them.
        Session s = twoVillages(14000, 4, 4);
        recruit(s, 14000, 1);
        recruit(s, 14200, 1);
        NationGuardEntity west = guards(s, "West").get(0), east = guards(s, "East").get(0);
        west.m_6034_(14060, 64, 1000);
        east.m_6034_(14130, 64, 1000);
        atWar(s);
        // Each guard takes the other as target as soon as war is declared, before any tick runs.
        assertEquals(east, west.m_5448_());
        assertEquals(west, east.m_5448_());
        s.run("tick 20");
        assertFalse(NationData.get(s.host.level).getBattles().isEmpty(), "guards at war within reach start a battle");
        // Dropping to COLD_WAR removes every battle, sends both guards home and clears West's
        // target.
        s.run("/nation relations set \"" + nation(s, "West").name + "\" \"" + nation(s, "East").name + "\" COLD_WAR");
        assertTrue(NationData.get(s.host.level).getBattles().isEmpty());
        assertTrue(west.isReturningHome() && east.isReturningHome());
        assertNull(west.m_5448_());
    }

    @Test
    void guardsBurnEnemyLandAndStarveOutsideAnyHomeland() {
        // East gets no villagers, so only the West raider acts there.
        Session s = twoVillages(16000, 8, 0);
        recruit(s, 16000, 2);
        atWar(s);
        NationGuardEntity raider = guards(s, "West").get(0), straggler = guards(s, "West").get(1);
        raider.m_6034_(16200, 64, 1000);
        raider.setMarchState(NationGuardEntity.MARCH_HOLDING);
        raider.setMarchTargetVillageId(village(s, "East").id);
        // Planks every 6 blocks from -24 to +24 on both axes give a 9 by 9 grid of 81 blocks under
        // East.
        for (int x = -24; x <= 24; x += 6) for (int z = -24; z <= 24; z += 6) s.run("place planks " + (16200 + x) + " 63 " + (1000 + z));
        // The straggler ends up 3000 blocks from both villages, outside any homeland.
        straggler.m_6034_(16000, 64, 4000);
        // Each guard tries to set fire once every 600 ticks, before any daily tick can call it home.
        s.run("tick 600");
        assertTrue(s.host.level.getBlocks().values().stream().anyMatch(b -> b.m_60713_(Blocks.f_50083_)), "fire set in East");
        assertEquals(0, raider.getStarvationTimer(), "no hunger inside any homeland, the enemy's too");
        // A shrink of 100 speeds time so the straggler's hunger runs out within 1000 ticks.
        s.run("/timeshrink 100", "tick 1000");
        assertFalse(straggler.m_6084_(), "starved far from any homeland");
    }

    /** Two unowned villages with a mayor each, in one realm whose king is the capital's (the first village's) mayor. */
    static Session kingdom() {
        Session first = new Session();
        // Each village gets a bed one block from its bell. The world is saved by quitting before
        // its data files are deleted.
        first.run("place bed 15001 64 1001", "place bell 15000 64 1000", "place bed 15201 64 1001", "place bell 15200 64 1000", "quit");
        // With the data files gone, the restart indexes both bells as ownerless villages, which
        // elect villager mayors.
        for (File f : new File(first.host.worldDir, "data").listFiles()) f.delete();
        Session s = new Session(first.host.worldDir);
        // One villager per village, and a refresh at each bell, give each village a mayor.
        s.run("tick 3", "spawn villager 15003 64 1003", "spawn villager 15203 64 1003",
                "tp 15000 64 1000", "/nation village refresh", "tp 15200 64 1000", "/nation village refresh");
        List<VillageData.Village> villages = List.copyOf(VillageData.get(s.host.level).getVillages());
        NationData.Nation realm = nation(s, villages.get(0).name);
        // The second village joins the first village's nation, and the first village's mayor is
        // crowned as its king.
        s.run("/nation assign " + villages.get(1).name.replace(' ', '_') + " " + realm.name.replace(' ', '_'),
                "/nation setking \"" + realm.name + "\" villager " + villages.get(0).mayorVillagerId);
        return s;
    }

    @Test
    void aDeadVillagerKingIsSucceededByAnotherMayorOfTheNationWhetherOrNotHeStillWasOne() {
        Session s = kingdom();
        List<VillageData.Village> villages = List.copyOf(VillageData.get(s.host.level).getVillages());
        NationData.Nation realm = nation(s, villages.get(0).name);
        Villager king = (Villager) s.host.level.m_8791_(java.util.UUID.fromString(realm.kingVillagerUuid));
        // Buying ownership for 64 emeralds clears the king's mayoralty, which the next assertion
        // checks; he stays king.
        s.run("tp 15000 64 1000", "give emerald 64", "use " + king.m_19879_(), "press Become Owner (64 Emeralds)");
        assertEquals("", villages.get(0).mayorVillagerId, "bought out of his mayoralty");
        s.run("hurt " + king.m_19879_() + " 100");
        // When the king dies, the other village's mayor takes the crown even though the dead king
        // no longer held a mayoralty.
        assertEquals(villages.get(1).mayorVillagerId, realm.kingVillagerUuid);
        // The crowned mayor's death clears his mayoralty first, so no mayor is left to succeed him.
        s.run("hurt " + s.host.level.m_8791_(java.util.UUID.fromString(realm.kingVillagerUuid)).m_19879_() + " 100");
        // No mayor is left in either village, so the crown stays empty.
        assertEquals("", realm.kingVillagerUuid);
    }

    @Test
    void aCrownedMayorKeepsTheGoldHelmetThroughARefresh() {
        Session s = kingdom();
        NationData.Nation realm = nation(s, List.copyOf(VillageData.get(s.host.level).getVillages()).get(0).name);
        Villager king = (Villager) s.host.level.m_8791_(java.util.UUID.fromString(realm.kingVillagerUuid));
        // The refresh re-evaluates the capital; the crowned mayor's head slot must still hold the
        // same item.
        s.run("tp 15000 64 1000", "/nation village refresh");
        assertTrue(king.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42476_));
    }
}
