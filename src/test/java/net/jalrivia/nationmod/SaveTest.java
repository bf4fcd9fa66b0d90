/*
 * Checks that a world built through the console comes back unchanged after a save and a new start.
 * The first Session sets up two nations, guards, a war, a king, a time shrink factor and a battle,
 * then records the printed output of SHOW and a guard summary before quitting. A second Session
 * opens the same worldDir and must print the same text and hold the same guards. It must also keep
 * the same time shrink factor, battle point, stored items, owner and debug log.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageProductionQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

class SaveTest {
    /**
     * The printed output of these commands is compared as one string before and after the restart,
     * so their order and every character matter.
     */
    private static final String[] SHOW = {"/nation village list", "/nation list", "/nation info North", "/nation relations list"};

    /** Guards as "name village general-name march-state general-flag", sorted. */
    private static List<String> guards(Session s) {
        // Streams what m_8583_ yields and keeps only NationGuardEntity instances. Sorting makes
        // the list independent of entity iteration order, so two sessions can be compared with
        // equals.
        return StreamSupport.stream(s.host.level.m_8583_().spliterator(), false)
                .filter(e -> e instanceof NationGuardEntity).map(e -> (NationGuardEntity) e)
                .map(g -> g.m_7770_().getString() + " " + g.getGuardVillageId() + " " + g.getGuardGeneralName() + " "
                        + g.getMarchState() + " " + g.getPersistentData().m_128471_("NationModIsGeneral"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void worldSurvivesSaveAndNewStart() {
        Session first = CommandsTest.twoNations(10);
        CommandsTest.villagersAndEmeralds(first, 10);
        // The four recruitguard calls give the four guards counted below, and promoteguard must
        // leave exactly one of them flagged true as a General.
        first.run("/nation recruitguard", "/nation recruitguard", "/nation recruitguard", "/nation recruitguard",
                "/nation promoteguard", "/nation relations set North South at_war", "/nation attack Oak_Hill",
                "/nation setking North Player", "/timeshrink 10");
        // The third BlockPos is the battle point, read back after the restart as (100, 64, 10).
        NationData.get(first.host.level).createBattle("minecraft:overworld:10:64:10", "minecraft:overworld:200:64:10",
                new BlockPos(100, 64, 10), new BlockPos(10, 64, 10), new BlockPos(200, 64, 10), 5);
        String before = first.run(SHOW);
        List<String> guards = guards(first);
        // The first session quits before the second Session opens the same worldDir, so everything
        // the second one sees comes from the saved world.
        first.run("quit");

        Session second = new Session(first.host.worldDir);
        assertEquals(before, second.run(SHOW));
        // Checking the contents of before keeps the equality above from passing on two equally
        // empty outputs.
        CommandsTest.assertHas(before, "Oak Hill, North", "King:    Player", "North ↔ South: AT_WAR");
        assertEquals(guards, guards(second));
        assertEquals(4, guards.size());
        assertTrue(guards.stream().allMatch(g -> g.contains(" RALLYING ")), guards.toString());
        assertEquals(1, guards.stream().filter(g -> g.endsWith(" true") && g.contains(", General ")).count(), guards.toString());
        NationData nations = NationData.get(second.host.level);
        assertEquals(10, nations.getTimeShrinkFactor());
        assertEquals(new BlockPos(100, 64, 10), nations.getBattles().iterator().next().battlePoint);
        VillageData.Village oakHill = VillageData.get(second.host.level).getVillageById("minecraft:overworld:10:64:10");
        assertEquals(12, VillageProductionQueue.countItem(oakHill.storage, Items.f_42616_));
        // The player is known again as the owner (the same UUID after a new start).
        CommandsTest.assertHas(second.run("sneakuse 200 64 10", "screen", "close"), "text \"Stonebrook, South\"");
        // The day-0 debug lines were logged in the first session, so they must have been carried
        // through the save.
        CommandsTest.assertHas(second.run("/nationdebug", "/nationdebug"),
                "[NationDebug] day 0: Oak Hill recruited guard for 2 emeralds (total: 4)",
                "[NationDebug] day 0: Time shrink set to 10x.");
    }
}
