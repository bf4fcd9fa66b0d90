/*
 * Calls village and nation rules directly on VillageData, NationData, VillageHomeland and
 * VillagePopulationManager, setting mood, tax and unrest by hand. It checks the exact boundary
 * values of each band. Mayor elections and nation collapse are driven through the console, because
 * they depend on deaths and broken bells.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.jalrivia.nationmod.village.VillagePopulationManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;

/** The rules the village jobs rest on. */
class VillageRulesTest {

    @Test
    void namesAreCleanedCutTo32AndNeverClashWithThemselves() {
        Session s = new Session();
        // Cleaning runs before cutting. '#' is removed and the accented letters stay. "...a very
        // long tail" is cut at 32 characters, ending in the space after "very", and that trailing
        // space is then trimmed, leaving 31.
        s.run("place bell -8000 64 -9600", "chat \u00dcnter \u00d6ak's-Bridge #9 and a very long tail");
        VillageData data = VillageData.get(s.host.level);
        VillageData.Village v = data.getVillages().iterator().next();
        assertEquals("\u00dcnter \u00d6ak's-Bridge 9 and a very", v.name);
        // A village's own name must not count as taken when the village itself is passed to
        // villageNameExists.
        assertFalse(data.villageNameExists(v.name, v));
    }

    @Test
    void bedsCountOnlyWhenChainedToTheBellByBedsOrJobSitesWhateverTheirHeight() {
        Session s = new Session();
        // The heights 10 and 200 differ from the bell's 64, yet those links still join the chain.
        s.run("place bed -8000 10 -8075", "place bed -8000 64 -8300", "place workstation -8000 200 -8150",
                "place workstation -8000 64 -8225", "place bed -8000 64 -8500");
        BlockPos bell = new BlockPos(-8000, 64, -8000);
        // bell -> bed 75 -> job site 150 -> job site 225 -> bed 300; the bed at 500 is 200 from the chain.
        assertEquals(2, VillageHomeland.countBeds(s.host.level, bell));
        VillageData.Village v = VillageData.get(s.host.level).getOrCreateVillage(s.host.level, bell);
        // The homeland reaches 24 blocks past the last chained bed at z -8300: -8324 is inside and
        // -8325 is outside.
        assertTrue(VillageHomeland.contains(s.host.level, v, new BlockPos(-8000, 64, -8324)));
        assertFalse(VillageHomeland.contains(s.host.level, v, new BlockPos(-8000, 64, -8325)));
    }

    @Test
    void taxBandsMoveMoodAndMayorsMoveTaxByMood() {
        Session s = new Session();
        VillageData data = VillageData.get(s.host.level);
        NationData nations = NationData.get(s.host.level);
        VillageData.Village v = data.getOrCreateVillage(s.host.level, new BlockPos(-8000, 64, -10000));
        // Each pair is a tax rate and its mood change from a start of 100. For example, 24 gives
        // 110, and 75 and above give 90. This shows the bands break at 25, 50 and 75, with exactly
        // 50 giving no change.
        int[][] taxToChange = {{24, 10}, {25, 5}, {49, 5}, {50, 0}, {51, -5}, {74, -5}, {75, -10}};
        for (int[] band : taxToChange) {
            data.setTaxRate(v, band[0]);
            data.setMood(v, 100);
            VillagePopulationManager.processDailyHappiness(data, v);
            assertEquals(100 + band[1], v.mood, "tax " + band[0]);
        }
        data.setMood(v, 245);
        data.setTaxRate(v, 0);
        VillagePopulationManager.processDailyHappiness(data, v);
        // 245 plus 10 is capped at 250.
        assertEquals(250, v.mood);
        // Each pair is a mood and the resulting tax from a start of 50. Below 40, the mayor lowers
        // tax by 5. From 40 to 75 it is held, and above 75 it is raised by 5.
        int[][] moodToTax = {{39, 45}, {40, 50}, {75, 50}, {76, 55}};
        for (int[] band : moodToTax) {
            data.setTaxRate(v, 50);
            data.setMood(v, band[0]);
            VillagePopulationManager.processMayorTaxAdjustment(nations, data, v);
            assertEquals(band[1], v.taxRate, "mood " + band[0]);
        }
        data.setTaxRate(v, 50);
        data.setOwner(v, "someone", "Someone");
        // Once the village has an owner, the mayor adjustment must leave the tax alone.
        VillagePopulationManager.processMayorTaxAdjustment(nations, data, v);
        assertEquals(50, v.taxRate);
    }

    @Test
    void unrestRisesBelowMood10HoldsUpTo39AndFallsFrom40WithinZeroToFive() {
        Session s = new Session();
        VillageData data = VillageData.get(s.host.level);
        VillageData.Village v = data.getOrCreateVillage(s.host.level, new BlockPos(-8000, 64, -10400));
        // Each row gives mood, starting unrest and expected unrest. Below 10, unrest rises by 1
        // but stops at 5. From 10 to 39 it holds. From 40 it falls by 1, but not below 0.
        int[][] moodUnrestAfter = {{9, 5, 5}, {9, 2, 3}, {10, 2, 2}, {39, 2, 2}, {40, 2, 1}, {40, 0, 0}};
        for (int[] c : moodUnrestAfter) {
            data.setMood(v, c[0]);
            data.setUnrestScore(v, c[1]);
            VillagePopulationManager.processDailyUnrest(data, v);
            assertEquals(c[2], v.unrestScore, "mood " + c[0] + " unrest " + c[1]);
        }
    }

    @Test
    void aMayorWhoDiesWithoutKillerOrByTheKingsHandIsReplacedAndNeverWorks() {
        Session s = new Session();
        VillageLifeTest.unownedVillage(s, -8000, -10800);
        s.run("spawn villager -8002 64 -10800", "spawn villager -8003 64 -10800", "/nation village refresh");
        VillageData.Village v = VillageLifeTest.village(s);
        Villager mayor = (Villager) s.host.level.m_8791_(java.util.UUID.fromString(v.mayorVillagerId));
        // The mayor is given profession f_35586_. After 200 ticks it must be back to f_35585_.
        mayor.m_34375_(new VillagerData(VillagerProfession.f_35586_, 2));
        s.run("tick 200");
        assertEquals(VillagerProfession.f_35585_, mayor.m_7141_().m_35571_());

        // m_6074_ kills the mayor with no killer, and another citizen must take over at once.
        mayor.m_6074_();
        assertNotEquals(mayor.m_20148_().toString(), v.mayorVillagerId);
        assertFalse(v.mayorVillagerId.isEmpty());
        // Spaces become underscores so the nation name fits the command unquoted.
        String nation = NationData.get(s.host.level).getNationNameForVillage(v.id).replace(' ', '_');
        s.run("spawn villager -8004 64 -10800", "/nation setking " + nation + " player Player");
        // Killed by the king's hand, the mayor is replaced and no owner is set, unlike a slaying
        // by a non-king.
        String out = s.run("hurt " + VillageLifeTest.mayorId(s) + " 50");
        assertTrue(out.contains("Player has removed the mayor of " + v.name + "."), out);
        assertFalse(v.mayorVillagerId.isEmpty());
        assertEquals("", v.ownerUuid);
    }

    @Test
    void aMayorTheKingKillsWithNoCitizenLeftIsReplacedByTheNextRefreshButNeverByAGuard() {
        Session s = new Session();
        VillageLifeTest.unownedVillage(s, -8000, -11600);
        s.run("spawn villager -8002 64 -11600", "/nation village refresh");
        VillageData.Village v = VillageLifeTest.village(s);
        String nation = NationData.get(s.host.level).getNationNameForVillage(v.id);
        // The mayor is the village's only villager, so the king's kill leaves no candidate until
        // the newcomer is spawned and refresh elects it.
        String out = s.run("/nation setking \"" + nation + "\" player Player", "hurt " + VillageLifeTest.mayorId(s) + " 50");
        assertTrue(out.contains("No replacement found yet."), out);
        int newcomer = VillageLifeTest.spawn(s, "spawn villager -8003 64 -11600");
        s.run("/nation village refresh");
        assertEquals(VillageLifeTest.villager(s, newcomer).m_20148_().toString(), v.mayorVillagerId);

        // A guard of the village is no candidate, whether the mayor dies unslain or the next refresh elects.
        s.run("spawn nationmod:nation_guard -8004 64 -11600", "/nation village refresh");
        VillageLifeTest.villager(s, newcomer).m_6074_();
        assertEquals("", v.mayorVillagerId);
        s.run("/nation village refresh");
        assertEquals("", v.mayorVillagerId);
    }

    @Test
    void nationsCollapseWhenTheirCapitalOrAllButOneVillageIsLost() {
        Session s = new Session();
        s.run("place bell -8000 64 -11200", "chat Capitol", "place bell -8400 64 -11200", "chat Second",
                "place bell -8800 64 -11200", "chat Third", "/nation assign Capitol Union",
                "/nation assign Second Union", "/nation assign Third Union");
        NationData nations = NationData.get(s.host.level);
        VillageData data = VillageData.get(s.host.level);
        s.run("break -8800 64 -11200");
        // Losing one of three members leaves the nation with two.
        assertEquals(2, nations.getNationByVillage(data.getVillages().iterator().next().id).memberVillageIds.size());
        s.run("break -8400 64 -11200");
        VillageData.Village capitol = data.getVillages().iterator().next();
        assertEquals(1, data.getVillages().size());
        // With only the capital left, the nation is gone and Capitol belongs to none.
        assertNull(nations.getNationByVillage(capitol.id));

        s.run("place bell -9200 64 -11200", "chat Fourth", "/nation assign Capitol Realm", "/nation assign Fourth Realm",
                "break -8000 64 -11200");
        assertTrue(s.run("/nation village list").contains("Fourth, "));
        VillageData.Village fourth = data.getVillages().iterator().next();
        assertEquals("Fourth", fourth.name);
        assertTrue(nations.getNationByVillage(fourth.id).isCapital(fourth.id));
    }
}
