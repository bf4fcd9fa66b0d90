/*
 * Sets fire near a guard that stands in or near a village belonging to a nation at war with its
 * own. The goal sets no flags and always wants to run, and m_8037_ acts only on ticks where the
 * guard's tick count plus a random per-guard offset is a multiple of 600. On such a tick it
 * resolves its own nation and the local village's nation through VillageData and NationData, and
 * goes on only if they differ and are AT_WAR. findFlammableBlock then picks one random flammable
 * block with empty space above it, and fire is placed there.
 */
package net.jalrivia.nationmod.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.BaseFireBlock;

/**
 * Guard setzt alle ~30 Sekunden einen Feuerblock über einem zufälligen brennbaren
 * Block in Feind-Territorium.
 * Voraussetzung: Guard befindet sich in Territorium, das mit seiner Nation AT_WAR ist.
 */
public class GuardIgniteGoal extends Goal {

    private static final int IGNITE_INTERVAL = 600; // ~30 s bei 20 Tps

    private final NationGuardEntity guard;
    private int tickOffset;

    public GuardIgniteGoal(NationGuardEntity guard) {
        this.guard = guard;
        // Pro Guard ein zufälliger Offset, damit Guards nicht synchron zünden
        this.tickOffset = guard.m_217043_().m_188503_(IGNITE_INTERVAL);
    }

    /**
     * Because it always runs and claims no flags, the goal blocks no other goal; all gating
     * happens in m_8037_.
     */
    @Override public boolean m_8036_() { return true; }
    @Override public boolean m_8045_() { return true; }
    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        // The offset lies in [0, 600) and shifts the firing tick; for example, offset 150 fires at
        // tick counts 450, 1050, 1650 and so on.
        if ((guard.f_19797_ + tickOffset) % IGNITE_INTERVAL != 0) return;
        if (!(guard.m_9236_() instanceof ServerLevel serverLevel)) return;

        String myVillageId = guard.getGuardVillageId();
        if (myVillageId.isEmpty()) return;

        VillageData vdata = VillageData.get(serverLevel);
        NationData nd = NationData.get(serverLevel);
        VillageData.Village myVillage = vdata.getVillageById(myVillageId);
        if (myVillage == null) return;
        String myNationId = myVillage.nationId;
        if (myNationId == null || myNationId.isEmpty()) return;

        VillageData.Village targetVillage = vdata.findVillageContainingOrNear(
                serverLevel, guard.m_20183_());
        if (targetVillage == null) return;
        String targetNationId = targetVillage.nationId;
        if (targetNationId == null || targetNationId.isEmpty()) return;
        // A guard in its own nation's land, or near an unclaimed village, never sets fire.
        if (targetNationId.equals(myNationId)) return;
        if (nd.getRelation(myNationId, targetNationId) != NationRelation.AT_WAR) return;

        // Zufälligen Feuerblock auf einem flammbaren Block setzen (innerhalb 8 Blöcken)
        BlockPos firePos = findFlammableBlock(serverLevel);
        if (firePos == null) return;
        BlockPos above = firePos.m_7494_();
        // The space above is checked again before fire is placed; the fire state comes from
        // BaseFireBlock for that exact position.
        if (serverLevel.m_46859_(above)) {
            serverLevel.m_46597_(above, BaseFireBlock.m_49245_(serverLevel, above));
        }
    }

    private BlockPos findFlammableBlock(ServerLevel level) {
        int searchRadius = 8;
        BlockPos origin = guard.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();
        // Scans a 17 by 5 by 17 box, which is 1445 positions, on each firing tick, keeping
        // flammable blocks that have an empty block above.
        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    if (level.m_8055_(pos).isFlammable(level, pos, Direction.UP)) {
                        BlockPos above = pos.m_7494_();
                        if (level.m_46859_(above)) {
                            candidates.add(pos);
                        }
                    }
                }
            }
        }
        if (candidates.isEmpty()) return null;
        // Each qualifying block is equally likely to be chosen.
        return candidates.get(guard.m_217043_().m_188503_(candidates.size()));
    }
}
