/*
 * Turns village iron golems into recruited artillery units and steers them every tenth game tick,
 * keeping all of each golem's state in its persistent tags. recruitNearestGolem claims a golem.
 * setOrder writes a BOMBARD or ATTACK order onto every loaded golem of a home village. tickGolem
 * checks for expiry first, then runs the order, and otherwise sends the golem to battle duty or
 * back to its home bell. An order is dropped when it expires, when its target village is gone,
 * when the two nations stop being at war, or when onPeaceDeclared covers the nations involved.
 * Shots are spaced by a next-shot game tick stored on each golem and scaled by the nation time
 * shrink factor.
 */
package net.jalrivia.nationmod.military;

import java.util.Comparator;
import java.util.List;

import net.jalrivia.nationmod.entity.NationBombardmentFireballEntity;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.registry.ModEntityTypes;
import net.jalrivia.nationmod.util.TickTimer;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GolemManager {
    /**
     * Keys into each golem's persistent tag; together they hold the recruited flag, home village
     * id, current order and target village id.
     */
    public static final String RECRUITED_TAG = "NationModRecruitedGolem";
    public static final String HOME_VILLAGE_TAG = "NationModGolemVillage";
    public static final String ORDER_TAG = "NationModGolemOrder";
    public static final String TARGET_VILLAGE_TAG = "NationModGolemTargetVillage";
    /**
     * The end tick is absent for orders without a duration, so those orders never expire. The
     * next-shot tick is the earliest game tick at which the golem may fire again.
     */
    private static final String ORDER_END_TICK_TAG = "NationModGolemOrderEndTick";
    private static final String NEXT_SHOT_TAG = "NationModGolemNextShot";

    public static final String ORDER_IDLE = "IDLE";
    public static final String ORDER_BOMBARD = "BOMBARD";
    public static final String ORDER_ATTACK = "ATTACK";

    /**
     * Base spacing between shots in game ticks before adjustedTicks scales it. STANDOFF_RANGE is
     * the horizontal distance in blocks from the target bell at which bombarding golems take
     * position.
     */
    private static final int SHOT_INTERVAL = 120;
    private static final double STANDOFF_RANGE = 96.0;

    private GolemManager() {
    }

    /**
     * Returns null when unrest is 2 or more or when no candidate is found. It searches the
     * homeland area grown by 16 blocks for living golems without the recruited flag and takes the
     * one with the smallest squared distance to the bell centre.
     */
    public static IronGolem recruitNearestGolem(ServerLevel level, VillageData.Village village) {
        if (village.unrestScore >= 2) return null;
        AABB area = VillageHomeland.createArea(level, village.bellPos).m_82400_(16.0);
        IronGolem golem = level.m_6443_(IronGolem.class, area,
                        entity -> entity.m_6084_() && !entity.getPersistentData().m_128471_(RECRUITED_TAG))
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20238_(Vec3.m_82512_(village.bellPos))))
                .orElse(null);
        if (golem == null) return null;

        // Writes the golem's whole state: recruited, home village, IDLE with no target, and a
        // first shot no earlier than 40 scaled ticks from now. It then clears the attack target
        // and gives the golem a visible name built from the village name.
        CompoundTag tag = golem.getPersistentData();
        tag.m_128379_(RECRUITED_TAG, true);
        tag.m_128359_(HOME_VILLAGE_TAG, village.id);
        tag.m_128359_(ORDER_TAG, ORDER_IDLE);
        tag.m_128473_(TARGET_VILLAGE_TAG);
        tag.m_128356_(NEXT_SHOT_TAG, level.m_46467_() + adjustedTicks(level, 40));
        golem.m_28887_(true);
        golem.m_21530_();
        golem.m_6710_(null);
        golem.m_6593_(Component.m_237113_(village.name + " Artillery Golem"));
        golem.m_20340_(true);
        return golem;
    }

    /**
     * Without a duration the order has no end tick, so it lasts until the war ends or the target
     * village disappears.
     */
    public static int orderBombardment(ServerLevel level, VillageData.Village source, VillageData.Village target) {
        return orderBombardment(level, source, target, 0);
    }

    public static int orderBombardment(ServerLevel level, VillageData.Village source, VillageData.Village target, int durationTicks) {
        return setOrder(level, source.id, ORDER_BOMBARD, target.id, durationTicks);
    }

    /**
     * Attack orders never get a duration, so they end only through the war and target checks in
     * tickGolem or through onPeaceDeclared.
     */
    public static int orderAttack(ServerLevel level, VillageData.Village source, VillageData.Village target) {
        return setOrder(level, source.id, ORDER_ATTACK, target.id, 0);
    }

    /**
     * Only golems whose home village belongs to one of the two nations are considered, and only
     * orders aimed at a missing village or a village of either nation are cleared. A golem
     * bombarding a third nation keeps its order, and golems whose home village is missing are
     * skipped.
     */
    public static void onPeaceDeclared(ServerLevel level, String nationIdA, String nationIdB) {
        VillageData vdata = VillageData.get(level);
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof IronGolem golem) || !golem.getPersistentData().m_128471_(RECRUITED_TAG)) continue;
            CompoundTag tag = golem.getPersistentData();
            VillageData.Village home = vdata.getVillageById(tag.m_128461_(HOME_VILLAGE_TAG));
            if (home == null || !isEitherNation(home.nationId, nationIdA, nationIdB)) continue;
            String targetVillageId = tag.m_128461_(TARGET_VILLAGE_TAG);
            VillageData.Village target = vdata.getVillageById(targetVillageId);
            if (target == null || isEitherNation(target.nationId, nationIdA, nationIdB)) {
                clearOrder(golem);
                golem.m_6710_(null);
            }
        }
    }

    public static void tick(ServerLevel level) {
        // Work happens only on game ticks divisible by 10, so order expiry and shot readiness are
        // noticed up to 9 ticks late.
        if (level.m_46467_() % 10L != 0L) return;
        VillageData vdata = VillageData.get(level);
        NationData nd = NationData.get(level);
        // Dead golems and golems without the recruited flag are skipped, and only entities
        // currently loaded in this level are visited.
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof IronGolem golem) || !golem.m_6084_() || !golem.getPersistentData().m_128471_(RECRUITED_TAG)) continue;
            tickGolem(level, vdata, nd, golem);
        }
    }

    /**
     * The priority is fixed. An expired non-idle order sends the golem home. An ATTACK or BOMBARD
     * order runs while its target exists and the nations are at war. Otherwise the golem joins an
     * active battle of its home village or walks back to the bell. A golem whose home village is
     * gone is left untouched.
     */
    private static void tickGolem(ServerLevel level, VillageData vdata, NationData nd, IronGolem golem) {
        CompoundTag tag = golem.getPersistentData();
        VillageData.Village home = vdata.getVillageById(tag.m_128461_(HOME_VILLAGE_TAG));
        if (home == null) return;

        String order = tag.m_128461_(ORDER_TAG);
        // Checked before the order branches so an expired order never runs one more step; the
        // golem also starts walking home in the same tick.
        if (!ORDER_IDLE.equals(order) && isOrderExpired(level, tag)) {
            clearOrder(golem);
            golem.m_6710_(null);
            moveTo(golem, home.bellPos, 0.8, 10.0);
            return;
        }
        if (ORDER_ATTACK.equals(order)) {
            VillageData.Village target = vdata.getVillageById(tag.m_128461_(TARGET_VILLAGE_TAG));
            if (target == null || !isAtWar(nd, home, target)) {
                clearOrder(golem);
                golem.m_6710_(null);
                return;
            }
            runAttackOrder(level, vdata, nd, golem, home, target);
            return;
        }
        if (ORDER_BOMBARD.equals(order)) {
            VillageData.Village target = vdata.getVillageById(tag.m_128461_(TARGET_VILLAGE_TAG));
            if (target == null || !isAtWar(nd, home, target)) {
                clearOrder(golem);
                golem.m_6710_(null);
                return;
            }
            runBombardOrder(level, golem, home, target);
            return;
        }

        // Idle behaviour: during an unfinished battle the golem heads to its village's retreat
        // point, stopping within 8 blocks. It fires at the battle point once within 10 blocks,
        // since 100 is 10 squared.
        NationData.Battle battle = nd.getActiveBattleForVillage(home.id);
        if (battle != null && !battle.complete) {
            BlockPos retreatPoint = battle.retreatPointFor(home.id);
            moveTo(golem, retreatPoint, 1.0, 8.0);
            if (golem.m_20238_(Vec3.m_82512_(retreatPoint)) <= 100.0) {
                fireWhenReady(level, golem, battle.battlePoint);
            }
        } else {
            golem.m_6710_(null);
            moveTo(golem, home.bellPos, 0.8, 10.0);
        }
    }

    /**
     * Picks a firing spot 96 blocks from the target bell along the horizontal line toward the home
     * bell, so the golem shells from its own side. Example: home bell at x=0 and target at x=200
     * on the same z give away=(-1,0,0) and a stand-off near x=104.5.
     */
    private static void runBombardOrder(ServerLevel level, IronGolem golem, VillageData.Village home, VillageData.Village target) {
        Vec3 targetCenter = Vec3.m_82512_(target.bellPos);
        Vec3 homeCenter = Vec3.m_82512_(home.bellPos);
        Vec3 away = homeCenter.m_82546_(targetCenter);
        // If the bells are within 0.1 block horizontally the direction is undefined, so +x is
        // used. y is dropped before normalizing so a height difference does not shorten the
        // horizontal offset.
        if (away.m_165925_() < 0.01) away = new Vec3(1, 0, 0);
        away = new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
        Vec3 standOff = targetCenter.m_82549_(away.m_82490_(STANDOFF_RANGE));

        BlockPos firingPoint = BlockPos.m_274446_(standOff);
        moveTo(golem, firingPoint, 1.0, 10.0);
        // Fires once within 12 blocks of the stand-off point (144 is 12 squared), which is wider
        // than moveTo's 10-block stop radius, so a golem that has stopped is in range.
        if (golem.m_20238_(standOff) <= 144.0) {
            golem.m_6710_(null);
            fireWhenReady(level, golem, target.bellPos);
        }
    }

    /**
     * Chases the nearest enemy if one is found. Otherwise it walks toward the target village bell,
     * stopping within 8 blocks, and new enemies can come into range as it goes.
     */
    private static void runAttackOrder(ServerLevel level, VillageData vdata, NationData nd, IronGolem golem, VillageData.Village home, VillageData.Village targetVillage) {
        LivingEntity target = findEnemyTarget(level, vdata, nd, home, golem);
        if (target != null) {
            golem.m_6710_(target);
            golem.m_21573_().m_5624_(target, 1.0);
        } else {
            golem.m_6710_(null);
            moveTo(golem, targetVillage.bellPos, 1.0, 8.0);
        }
    }

    private static LivingEntity findEnemyTarget(ServerLevel level, VillageData vdata, NationData nd, VillageData.Village home, IronGolem golem) {
        // The box is the golem's bounding box grown by 64 blocks on each side. Ties in squared
        // distance go to whichever candidate the stream meets first.
        AABB area = golem.m_20191_().m_82400_(64.0);
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, area,
                entity -> entity.m_6084_() && entity != golem && isEnemyEntity(vdata, nd, home, entity));
        return candidates.stream()
                .min(Comparator.comparingDouble(golem::m_20280_))
                .orElse(null);
    }

    /**
     * Only guards and villagers supply a village id. The entity is an enemy only if that village
     * exists, belongs to a different nation, and that nation is at war with the golem's home
     * nation.
     */
    private static boolean isEnemyEntity(VillageData vdata, NationData nd, VillageData.Village home, LivingEntity entity) {
        String otherVillageId = "";
        if (entity instanceof NationGuardEntity guard) {
            otherVillageId = guard.getGuardVillageId();
        } else if (entity instanceof Villager villager) {
            otherVillageId = villager.getPersistentData().m_128461_("NationModHomeVillageId");
        }
        VillageData.Village otherVillage = vdata.getVillageById(otherVillageId);
        if (otherVillage == null || otherVillage.nationId.equals(home.nationId)) return false;
        return nd.getRelation(home.nationId, otherVillage.nationId) == NationRelation.AT_WAR;
    }

    /**
     * Fires at most once per spacing. A missing next-shot tag reads as 0, so such a golem fires at
     * once. After a shot the next allowed tick moves 120 scaled ticks ahead.
     */
    private static void fireWhenReady(ServerLevel level, IronGolem golem, BlockPos targetCenter) {
        CompoundTag tag = golem.getPersistentData();
        if (level.m_46467_() < tag.m_128454_(NEXT_SHOT_TAG)) return;
        launchBombardment(level, golem, targetCenter);
        tag.m_128356_(NEXT_SHOT_TAG, level.m_46467_() + adjustedTicks(level, SHOT_INTERVAL));
    }

    private static void launchBombardment(ServerLevel level, IronGolem golem, BlockPos targetCenter) {
        // Aims at a random point in a disc of radius 32 blocks around the target centre. Taking
        // the square root of the uniform number spreads aim points evenly over the disc's area
        // instead of bunching them near the centre.
        double angle = level.m_213780_().m_188500_() * Math.PI * 2.0;
        double radius = Math.sqrt(level.m_213780_().m_188500_()) * 32.0;
        Vec3 target = Vec3.m_82512_(targetCenter).m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
        Vec3 start = golem.m_146892_().m_82520_(0.0, 0.6, 0.0);
        double horizontal = new Vec3(target.f_82479_ - start.f_82479_, 0.0, target.f_82481_ - start.f_82481_).m_82553_();
        // Flight time is the horizontal distance divided by 1.3, clamped to 35..100 ticks: 20
        // blocks gives 35, 91 gives 70 and 200 gives 100. Horizontal velocity covers the distance
        // in that many ticks. The vertical part adds 0.006 times the flight time (0.42 per tick
        // for 70 ticks), lifting the shot above the straight line to the target.
        double flightTicks = Math.max(35.0, Math.min(100.0, horizontal / 1.3));
        Vec3 velocity = new Vec3(
                (target.f_82479_ - start.f_82479_) / flightTicks,
                (target.f_82480_ - start.f_82480_ + 0.006 * flightTicks * flightTicks) / flightTicks,
                (target.f_82481_ - start.f_82481_) / flightTicks
        );

        NationBombardmentFireballEntity fireball = ModEntityTypes.NATION_BOMBARDMENT_FIREBALL.get().m_20615_(level);
        // If the entity type yields no entity nothing is fired, but fireWhenReady still advances
        // the next-shot tick.
        if (fireball == null) return;
        fireball.m_5602_(golem);
        fireball.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        fireball.m_20256_(velocity);
        fireball.f_36813_ = 0.0;
        fireball.f_36814_ = 0.0;
        fireball.f_36815_ = 0.0;
        level.m_7967_(fireball);
    }

    /**
     * Overwrites order and target on every loaded, living, recruited golem of the home village and
     * returns how many were changed. A positive duration stores an absolute end tick of now plus
     * duration; zero or less removes it, making the order open-ended. Each golem's attack target
     * is cleared so it picks targets under the new order.
     */
    private static int setOrder(ServerLevel level, String homeVillageId, String order, String targetVillageId, int durationTicks) {
        int changed = 0;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof IronGolem golem) || !golem.m_6084_() || !golem.getPersistentData().m_128471_(RECRUITED_TAG)) continue;
            if (!homeVillageId.equals(golem.getPersistentData().m_128461_(HOME_VILLAGE_TAG))) continue;
            CompoundTag tag = golem.getPersistentData();
            tag.m_128359_(ORDER_TAG, order);
            tag.m_128359_(TARGET_VILLAGE_TAG, targetVillageId);
            if (durationTicks > 0) tag.m_128356_(ORDER_END_TICK_TAG, level.m_46467_() + durationTicks);
            else tag.m_128473_(ORDER_END_TICK_TAG);
            golem.m_6710_(null);
            changed++;
        }
        return changed;
    }

    private static void moveTo(IronGolem golem, BlockPos target, double speed, double stopDistance) {
        // Paths to the block centre only when farther than stopDistance, compared in squared form.
        // Inside that radius navigation is stopped, so repeated calls leave an arrived golem
        // standing.
        if (golem.m_20238_(Vec3.m_82512_(target)) > stopDistance * stopDistance) {
            golem.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, speed);
        } else {
            golem.m_21573_().m_26573_();
        }
    }

    /**
     * Villages without a nation id are never at war with anyone.
     */
    private static boolean isAtWar(NationData nd, VillageData.Village home, VillageData.Village target) {
        return home != null && target != null
                && !home.nationId.isEmpty() && !target.nationId.isEmpty()
                && nd.getRelation(home.nationId, target.nationId) == NationRelation.AT_WAR;
    }

    /**
     * True only when an end tick is stored, is positive, and has been reached.
     */
    private static boolean isOrderExpired(ServerLevel level, CompoundTag tag) {
        return tag.m_128441_(ORDER_END_TICK_TAG)
                && tag.m_128454_(ORDER_END_TICK_TAG) > 0L
                && level.m_46467_() >= tag.m_128454_(ORDER_END_TICK_TAG);
    }

    private static int adjustedTicks(ServerLevel level, int baseTicks) {
        return TickTimer.adjustedInterval(baseTicks, NationData.get(level).getTimeShrinkFactor());
    }

    /**
     * Resets the order to IDLE, drops the target and end tick, and stops the current path. Callers
     * clear the attack target separately.
     */
    private static void clearOrder(IronGolem golem) {
        CompoundTag tag = golem.getPersistentData();
        tag.m_128359_(ORDER_TAG, ORDER_IDLE);
        tag.m_128473_(TARGET_VILLAGE_TAG);
        tag.m_128473_(ORDER_END_TICK_TAG);
        golem.m_21573_().m_26573_();
    }

    private static boolean isEitherNation(String nationId, String nationIdA, String nationIdB) {
        return nationIdA.equals(nationId) || nationIdB.equals(nationId);
    }
}
