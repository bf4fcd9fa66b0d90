package net.jalrivia.nationmod.entity;

import java.util.Comparator;
import java.util.List;

import net.jalrivia.nationmod.entity.ai.GuardAttackGoal;
import net.jalrivia.nationmod.entity.ai.GuardBattleGoal;
import net.jalrivia.nationmod.entity.ai.GuardIgniteGoal;
import net.jalrivia.nationmod.entity.ai.GuardJobPreventionGoal;
import net.jalrivia.nationmod.entity.ai.GuardMarchGoal;
import net.jalrivia.nationmod.entity.ai.GuardPatrolGoal;
import net.jalrivia.nationmod.entity.ai.GuardRetreatGoal;
import net.jalrivia.nationmod.entity.ai.GuardReturnHomeGoal;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.NationRelation;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * A villager whose guard state lives in persistentData and is mirrored into its own save tags. Its
 * brain update is replaced so that goal selectors steer it.
 */
public class NationGuardEntity extends Villager {

    // Tag keys.
    public static final String GUARD_VILLAGE_ID_TAG = "NationGuardVillageId";
    public static final String GUARD_NATION_TAG = "NationGuardNationName";
    public static final String GUARD_GENERAL_ID_TAG = "NationGuardGeneralId";
    public static final String GUARD_GENERAL_NAME_TAG = "NationGuardGeneralName";
    public static final String STARVATION_TIMER_TAG = "NationGuardStarvationTimer";
    public static final String IS_GUARD_TAG = "NationModIsGuard";
    public static final String MARCH_STATE_TAG = "NationGuardMarchState";
    public static final String MARCH_TARGET_TAG = "NationGuardMarchTarget";
    public static final String BATTLE_ID_TAG = "NationGuardBattleId";
    public static final String RETURN_TARGET_TAG = "NationGuardReturnTargetVillage";
    public static final String MARCH_IDLE = "IDLE";
    public static final String MARCH_RALLYING = "RALLYING";
    public static final String MARCH_MARCHING = "MARCHING";
    public static final String MARCH_HOLDING = "HOLDING";
    // General flag written to persistentData.
    public static final String IS_GENERAL_TAG = "NationModIsGeneral";
    // 96 000 ticks = 4 in-game days.
    public static final int STARVATION_LIMIT = 96_000;

    public NationGuardEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_35503_() {
        return Villager.m_35503_()
                .m_22268_(Attributes.f_22276_, 45.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                // Follow range.
                .m_22268_(Attributes.f_22277_, 64.0D)
                // Attack speed.
                .m_22268_(Attributes.f_22283_, 2.0D);
    }

    @Override
    protected void m_8024_() {
        // Replaces the villager brain update; only these two memories are cleared
        // so the goal selectors drive the guard.
        this.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        this.m_6274_().m_21936_(MemoryModuleType.f_26371_);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence. Floating comes first, and returning home outranks battle,
        // march and every attack goal.
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        this.f_21345_.m_25352_(1, new GuardJobPreventionGoal(this));

        this.f_21345_.m_25352_(2, new GuardReturnHomeGoal(this));

        this.f_21345_.m_25352_(3, new GuardBattleGoal(this));

        this.f_21345_.m_25352_(4, new GuardMarchGoal(this));

        this.f_21345_.m_25352_(5, new GuardRetreatGoal(this));

        this.f_21345_.m_25352_(6, new GuardIgniteGoal(this));

        this.f_21345_.m_25352_(7, new GuardAttackGoal(this));

        this.f_21345_.m_25352_(8, new MeleeAttackGoal(this, 1.0D, true));

        this.f_21345_.m_25352_(9, new GuardPatrolGoal(this));

        this.f_21345_.m_25352_(10, new RandomLookAroundGoal(this));

        // Target monsters only.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Monster.class, true));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                   MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // Gear is reapplied on every spawn finalization whatever the spawn reason, after the
        // villager setup has run.
        equipGuard();
        return result;
    }

    /**
     * Equips an iron sword in the main hand and an Unbreakable iron helmet in the head slot.
     * Drop chance is 0 for both.
     *
     * Also called from readAdditionalSaveData when the guard loads from disk.
     */
    public void equipGuard() {
        ItemStack sword = new ItemStack(Items.f_42383_);
        this.m_8061_(EquipmentSlot.MAINHAND, sword);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);

        ItemStack helmet = new ItemStack(Items.f_42468_);
        CompoundTag tag = helmet.m_41784_();
        tag.m_128379_("Unbreakable", true);
        // Marks the helmet as the guard role helmet.
        tag.m_128359_("NationModRoleHelmet", "guard");
        this.m_8061_(EquipmentSlot.HEAD, helmet);
        this.m_21409_(EquipmentSlot.HEAD, 0.0f);
    }

    /**
     * Sets the guard's overhead nametag to the military format:
     * "VillagerName, NationName, generalname's guard"
     * Falls back to "unassigned guard" when there is no general.
     * All elements use ChatFormatting.RED.
     */
    public void applyGuardName(String nationName, String villagerName, String generalName) {
        String safeNation = (nationName != null && !nationName.isEmpty()) ? nationName : "No Nation";
        String safeName = (villagerName != null && !villagerName.isEmpty()) ? villagerName : "Unknown";
        String suffix = (generalName != null && !generalName.isEmpty())
                ? generalName + "'s guard"
                : "unassigned guard";
        this.m_6593_(Component.m_237113_(safeName + ", " + safeNation + ", " + suffix)
                .m_130940_(ChatFormatting.RED));
        // The nametag is always shown, not only while the guard is looked at.
        this.m_20340_(true);
    }

    /**
     * Convenience overload with no general (renders as "unassigned guard").
     */
    public void applyGuardName(String nationName, String villagerName) {
        applyGuardName(nationName, villagerName, "");
    }

    /**
     * Sets the overhead nametag for a promoted General guard:
     * "VillagerName, NationName, General"  (ChatFormatting.GOLD).
     */
    public void applyGeneralName(String nationName, String villagerName) {
        String safeNation = (nationName != null && !nationName.isEmpty()) ? nationName : "No Nation";
        String safeName = (villagerName != null && !villagerName.isEmpty()) ? villagerName : "Unknown";
        this.m_6593_(Component.m_237113_(safeName + ", " + safeNation + ", General")
                .m_130940_(ChatFormatting.GOLD));
        this.m_20340_(true);
    }

    /**
     * Refreshes this guard's overhead nametag from the current persistentData.
     * When no villager name is stored, the first part of the current custom name is used.
     */
    public void refreshName(boolean isGeneral) {
        String nationName = getGuardNationName();
        String villagerName = getPersistentData().m_128461_("NationModVillagerName");
        if (villagerName.isEmpty() && this.m_7770_() != null) {
            // With no stored name, the text before the first comma is reused. For example "Baker,
            // Northreach, General" yields "Baker"; a name with no comma is used whole.
            villagerName = this.m_7770_().getString().split(",")[0].trim();
        }
        if (isGeneral) {
            applyGeneralName(nationName, villagerName);
        } else {
            applyGuardName(nationName, villagerName, getGuardGeneralName());
        }
    }

    // -------------------------------------------------------------------------
    // Static helpers that scan for NationGuardEntity by class.
    // -------------------------------------------------------------------------

    /**
     * While the two villages' nations are at war, clears the targets of the attacker
     * village's guards around the target village and alerts the target village
     * against the first of them.
     */
    public static void alertVillageToEnemyNation(ServerLevel level,
                                                  String targetVillageId,
                                                  String attackerVillageId) {
        if (targetVillageId == null || targetVillageId.isEmpty()) return;
        if (attackerVillageId == null || attackerVillageId.isEmpty()) return;

        VillageData vdata = VillageData.get(level);
        VillageData.Village targetVillage = vdata.getVillageById(targetVillageId);
        VillageData.Village attackerVillage = vdata.getVillageById(attackerVillageId);

        if (targetVillage == null || attackerVillage == null) return;

        // Only proceeds while the two nations are at war.
        NationData nd = NationData.get(level);
        String targetNationId = targetVillage.nationId;
        String attackerNationId = attackerVillage.nationId;
        if (targetNationId.isEmpty() || attackerNationId.isEmpty()) return;
        // The relation is looked up as attacker first, then target. Any relation other than AT_WAR
        // stops here, and so does a village without a nation (empty id).
        if (!nd.getRelation(attackerNationId, targetNationId).equals(NationRelation.AT_WAR)) return;

        // Attacker guards are searched in a wide area around the target village.
        AABB targetArea = VillageHomeland.createArea(level, targetVillage.bellPos).m_82400_(16.0D);
        AABB attackerArea = targetArea.m_82400_(128.0D);

        List<NationGuardEntity> attackers = level.m_6443_(
                NationGuardEntity.class, attackerArea,
                g -> g.m_6084_() && attackerVillageId.equals(g.getGuardVillageId()));

        for (NationGuardEntity attacker : attackers) {
            // Clear the current target and walk target.
            attacker.m_6710_(null);
            // Attacker guards lose their current target and this memory but get no new one here;
            // only the defending village is pointed at one of them.
            attacker.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        }

        // Use the first attacker guard found as the broadcast target.
        alertVillage(level, targetVillageId, attackers.isEmpty() ? null : attackers.get(0));
    }

    /**
     * Fires when two nations enter AT_WAR. For every pair of villages of the two
     * nations, one representative guard of each is set to target the other,
     * provided they are within 96 blocks of each other.
     */
    public static void onWarDeclared(ServerLevel level, String nationIdA, String nationIdB) {
        VillageData vdata = VillageData.get(level);

        List<VillageData.Village> villagesA = vdata.getVillages().stream()
                .filter(v -> nationIdA.equals(v.nationId)).toList();
        List<VillageData.Village> villagesB = vdata.getVillages().stream()
                .filter(v -> nationIdB.equals(v.nationId)).toList();

        for (VillageData.Village villageA : villagesA) {
            for (VillageData.Village villageB : villagesB) {
                // Every village of A is paired with every village of B, so this runs once per pair
                // and scans two areas each time.
                alertCrossVillage(level, villageA, villageB);
            }
        }
    }

    private static void alertCrossVillage(ServerLevel level,
                                           VillageData.Village villageA,
                                           VillageData.Village villageB) {
        // Homeland areas inflated by 64 blocks.
        AABB areaA = VillageHomeland.createArea(level, villageA.bellPos).m_82400_(64.0D);
        AABB areaB = VillageHomeland.createArea(level, villageB.bellPos).m_82400_(64.0D);

        List<NationGuardEntity> guardsA = level.m_6443_(
                NationGuardEntity.class, areaA,
                g -> g.m_6084_() && villageA.id.equals(g.getGuardVillageId()));
        List<NationGuardEntity> guardsB = level.m_6443_(
                NationGuardEntity.class, areaB,
                g -> g.m_6084_() && villageB.id.equals(g.getGuardVillageId()));

        // A village with no living guards of its own inside its area blocks the pairing for every
        // village it is paired with.
        if (guardsA.isEmpty() || guardsB.isEmpty()) return;

        // Cross-village battles are seeded from one representative pair.
        NationGuardEntity repA = guardsA.get(0);
        NationGuardEntity repB = guardsB.get(0);
        double dist = repA.m_20270_(repB);
        // Only the two representatives are compared. Other guards may be in range while these two
        // are not, and then no pair is seeded for these villages.
        if (dist <= 96.0D) {
            repA.m_6710_(repB);
            repB.m_6710_(repA);
        }
    }

    /**
     * Notifies guards in a single village to chase {@code attacker}.
     * Villager and iron golem attackers get at most 2 guards; any other attacker gets all of them.
     * Guards beyond the limit that were targeting the attacker drop it.
     */
    public static void alertVillage(ServerLevel level, String villageId, LivingEntity attacker) {
        if (villageId == null || villageId.isEmpty()) return;
        // A dead or absent attacker triggers nothing, including the golem alert.
        if (attacker == null || !attacker.m_6084_()) return;

        VillageData vdata = VillageData.get(level);

        VillageData.Village village = vdata.getVillageById(villageId);
        if (village == null) return;

        AABB searchArea = VillageHomeland.createArea(level, village.bellPos).m_82400_(32.0D);

        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class, searchArea,
                g -> g.m_6084_() && villageId.equals(g.getGuardVillageId()));
        // Closest guards are assigned first.
        guards.sort(Comparator.comparingDouble(g -> g.m_20280_(attacker)));

        // Cap applies only for villager/golem attackers; any other attacker gets no cap.
        int assignmentLimit = (attacker instanceof Villager || attacker instanceof IronGolem)
                ? 2
                : Integer.MAX_VALUE;
        int assigned = 0;

        for (NationGuardEntity guard : guards) {
            // Guards walking home are left alone.
            if (guard.isReturningHome()) continue;

            if (assigned < assignmentLimit) {
                guard.m_6710_(attacker);
                assigned++;
            } else {
                // Guards beyond the limit drop the attacker as target.
                if (guard.m_5448_() == attacker) guard.m_6710_(null);
            }

            // The memory is cleared for every guard that is not returning home, whether or not it
            // was assigned.
            guard.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        }

        // Iron Golems are always committed regardless of defender slot assignments.
        List<IronGolem> golems = level.m_6443_(IronGolem.class, searchArea, g -> g.m_6084_() && g != attacker);
        for (IronGolem golem : golems) {
            golem.m_6710_(attacker);
        }

    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Starvation runs only on the server level. The client copy never counts, so the timer is
        // only authoritative server-side.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        // Only tick starvation every 200 ticks (10 seconds).
        if (this.f_19797_ % 200 != 0) return;

        tickStarvation(level);
    }

    private void tickStarvation(ServerLevel level) {
        VillageData vdata = VillageData.get(level);
        BlockPos myPos = this.m_20183_();
        boolean inDefendedArea = false;

        for (VillageData.Village village : vdata.getVillages()) {
            // Villages are matched by the string form of the dimension's location, so the stored
            // dimension text must use that same form or no homeland will ever count.
            if (!village.dimension.equals(level.m_46472_().m_135782_().toString())) continue;
            if (VillageHomeland.contains(level, village, myPos)) {
                inDefendedArea = true;
                break;
            }
        }

        // Being inside any homeland of this dimension, whichever village or nation owns it, zeroes
        // the timer. Time spent outside is never carried over between absences.
        if (inDefendedArea) {
            // Reset the timer immediately — it doesn't "remember" previous absences
            // if the guard goes AWAY and comes back, it starts from 0 again.
            setStarvationTimer(0);
        } else {
            int timeShrink = NationData.get(level).getTimeShrinkFactor();
            // Each check adds 200 ticks times the time shrink factor, floored at 1 so a zero or
            // negative factor still advances the timer. With a factor of 1 the guard dies after
            // 480 checks (96 000 / 200), about 96 000 ticks outside any homeland; with a factor of
            // 4 it gains 800 per check and dies after 120 checks, about 24 000 ticks.
            int timer = getStarvationTimer() + 200 * Math.max(1, timeShrink);
            setStarvationTimer(timer);
            if (timer >= STARVATION_LIMIT) {
                // Starved — the guard dies.
                this.m_6074_();
            }
        }
    }

    // -------------------------------------------------------------------------
    // NBT serialization.
    // -------------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // These literal keys must stay equal to the tag constants the accessors use, or saved
        // values will not be restored. The returning-home key exists only as a literal.
        tag.m_128379_("NationModIsGuard", true);
        tag.m_128379_("NationModIsGeneral", getPersistentData().m_128471_("NationModIsGeneral"));
        tag.m_128359_("NationGuardVillageId", getGuardVillageId());
        tag.m_128359_("NationGuardNationName", getGuardNationName());
        tag.m_128359_("NationGuardGeneralId", getGuardGeneralId());
        tag.m_128359_("NationGuardGeneralName", getGuardGeneralName());
        tag.m_128405_("NationGuardStarvationTimer", getStarvationTimer());
        tag.m_128379_("NationGuardReturningHome", isReturningHome());
        tag.m_128359_("NationGuardMarchState", getMarchState());
        tag.m_128359_("NationGuardMarchTarget", getMarchTargetVillageId());
        tag.m_128359_("NationGuardBattleId", getBattleId());
        tag.m_128359_("NationGuardReturnTargetVillage", getReturnTargetVillageId());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only tags saved by this class carry the guard flag. Anything else loads with empty
        // state, and its march state then reads as IDLE.
        if (tag.m_128471_("NationModIsGuard")) {
            // Restore all PersistentData fields that were populated before the world was saved.
            setGuardVillageId(tag.m_128461_("NationGuardVillageId"));
            setGuardNationName(tag.m_128461_("NationGuardNationName"));
            setGuardGeneralId(tag.m_128461_("NationGuardGeneralId"));
            setGuardGeneralName(tag.m_128461_("NationGuardGeneralName"));
            // A missing timer reads as 0, so older saves start with a full starvation allowance.
            setStarvationTimer(tag.m_128451_("NationGuardStarvationTimer"));
            setReturningHome(tag.m_128471_("NationGuardReturningHome"));
            // An empty saved state is stored as is; getMarchState maps it to IDLE when read.
            setMarchState(tag.m_128461_("NationGuardMarchState"));
            setMarchTargetVillageId(tag.m_128461_("NationGuardMarchTarget"));
            setBattleId(tag.m_128461_("NationGuardBattleId"));
            setReturnTargetVillageId(tag.m_128461_("NationGuardReturnTargetVillage"));

            // Restore the General flag.
            if (tag.m_128471_("NationModIsGeneral")) {
                // The flag is only ever set to true here. A missing or false value leaves
                // persistentData as it was.
                getPersistentData().m_128379_("NationModIsGeneral", true);
            }

            // Loading always replaces whatever main-hand and head items were just read with a
            // fresh sword and helmet.
            equipGuard();
        }
    }

    // -------------------------------------------------------------------------
    // Simple PersistentData accessors — one getter + one setter per field.
    // -------------------------------------------------------------------------

    public String getGuardVillageId() { return this.getPersistentData().m_128461_(GUARD_VILLAGE_ID_TAG); }
    public void setGuardVillageId(String id) { this.getPersistentData().m_128359_(GUARD_VILLAGE_ID_TAG, id); }

    public String getGuardNationName() { return this.getPersistentData().m_128461_(GUARD_NATION_TAG); }
    public void setGuardNationName(String name) { this.getPersistentData().m_128359_(GUARD_NATION_TAG, name); }

    public String getGuardGeneralId() { return this.getPersistentData().m_128461_(GUARD_GENERAL_ID_TAG); }
    public void setGuardGeneralId(String id) { this.getPersistentData().m_128359_(GUARD_GENERAL_ID_TAG, id == null ? "" : id); }

    public String getGuardGeneralName() { return this.getPersistentData().m_128461_(GUARD_GENERAL_NAME_TAG); }
    public void setGuardGeneralName(String name) { this.getPersistentData().m_128359_(GUARD_GENERAL_NAME_TAG, name == null ? "" : name); }

    public int getStarvationTimer() { return this.getPersistentData().m_128451_(STARVATION_TIMER_TAG); }
    public void setStarvationTimer(int ticks) { this.getPersistentData().m_128405_(STARVATION_TIMER_TAG, ticks); }

    // -------------------------------------------------------------------------
    // RETURN_HOME state — true while the guard walks back home.
    // -------------------------------------------------------------------------

    // Village the guard returns to.
    public String getReturnTargetVillageId() {
        return this.getPersistentData().m_128461_(RETURN_TARGET_TAG);
    }

    public void setReturnTargetVillageId(String villageId) {
        this.getPersistentData().m_128359_(RETURN_TARGET_TAG, villageId == null ? "" : villageId);
    }

    public boolean isReturningHome() {
        // A missing key reads as false, so guards start out not returning home.
        return this.getPersistentData().m_128471_("NationGuardReturningHome");
    }

    public void setReturningHome(boolean value) {
        this.getPersistentData().m_128379_("NationGuardReturningHome", value);
    }

    // -------------------------------------------------------------------------
    // March and battle state.
    // -------------------------------------------------------------------------

    public String getMarchState() {
        String s = getPersistentData().m_128461_(MARCH_STATE_TAG);
        // Default to IDLE when the tag is absent.
        return s.isEmpty() ? MARCH_IDLE : s;
    }

    public void setMarchState(String state) {
        // Null falls back to IDLE.
        getPersistentData().m_128359_(MARCH_STATE_TAG, state == null ? MARCH_IDLE : state);
    }

    // Target village this guard has been dispatched to.
    public String getMarchTargetVillageId() {
        return getPersistentData().m_128461_(MARCH_TARGET_TAG);
    }

    public void setMarchTargetVillageId(String villageId) {
        getPersistentData().m_128359_(MARCH_TARGET_TAG, villageId == null ? "" : villageId);
    }

    // ID of the battle this guard is fighting in.
    public String getBattleId() {
        return getPersistentData().m_128461_(BATTLE_ID_TAG);
    }

    public void setBattleId(String battleId) {
        getPersistentData().m_128359_(BATTLE_ID_TAG, battleId == null ? "" : battleId);
    }

    // True while this guard is RALLYING or MARCHING.
    public boolean isMarching() {
        String s = getMarchState();
        // HOLDING is deliberately not counted as marching.
        return MARCH_RALLYING.equals(s) || MARCH_MARCHING.equals(s);
    }

    // True while the guard is HOLDING.
    public boolean isHolding() {
        return MARCH_HOLDING.equals(getMarchState());
    }
}
