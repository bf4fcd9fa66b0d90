/*
 * Keeps village, nation and role records in step with the world by reacting to Forge events.
 * Villager spawns and ticks attach wild villagers to nearby villages and restore role helmets, and
 * deaths update guard counts, mood, mayors and kings. Placing, breaking or sneak-using a
 * Blocks.f_50680_ block creates, destroys or opens a village. Chunk loads push BellBlockEntity
 * positions into a bounded, de-duplicated static queue, and onServerTick drains one entry per tick
 * before running the periodic jobs. A second static map holds, per player, a newly founded village
 * that is waiting for a name: onBellPlaced fills it and onVillageNameChat consumes it.
 */
package net.jalrivia.nationmod.village;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.jalrivia.nationmod.command.NationDebugCommand;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.military.BattleManager;
import net.jalrivia.nationmod.military.DiplomacyManager;
import net.jalrivia.nationmod.military.FireBrigadeManager;
import net.jalrivia.nationmod.military.GeneralManager;
import net.jalrivia.nationmod.military.GolemManager;
import net.jalrivia.nationmod.military.GuardManager;
import net.jalrivia.nationmod.military.KingManager;
import net.jalrivia.nationmod.military.RebellionManager;
import net.jalrivia.nationmod.network.ModNetwork;
import net.jalrivia.nationmod.network.OpenMayorScreenPacket;
import net.jalrivia.nationmod.util.TickTimer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "nationmod")
public class VillageEvents {

    /**
     * These base tick counts go through adjustedInterval, so the real period depends on
     * NationData's time shrink factor. Each job fires when the world time is an exact multiple of
     * its adjusted value. With the base values, 600 divides 24000, so the recruit and promote jobs
     * also run on the daily tick.
     */
    private static final int HAPPINESS_TICK_INTERVAL    = 24000;
    private static final int GUARD_RECRUIT_INTERVAL     = 600;
    private static final int GENERAL_PROMOTE_INTERVAL   = 600;
    private static final int KING_ORDER_TICK_INTERVAL   = 24000;
    private static final int DIPLOMACY_TICK_INTERVAL    = 24000;
    private static final int SURRENDER_CHECK_INTERVAL   = 200;
    /**
     * Caps the queue: once 2048 positions are waiting, queueBell drops new ones. Because only one
     * entry drains per tick, a full queue takes 2048 server ticks to empty.
     */
    private static final int MAX_PENDING_BELLS          = 2048;
    /**
     * 20 * 60 = 1200 ticks. It is compared against each villager's own offset, not against the
     * world time.
     */
    private static final int VILLAGER_BORDER_CHECK_INTERVAL = 20 * 60;
    /**
     * 1200 is a multiple of 200, so every tick that runs a border check also runs a mayor job
     * check.
     */
    private static final int MAYOR_JOB_CHECK_INTERVAL = 200;
    /**
     * The queue is static and shared by all dimensions. Each entry's key string includes the
     * dimension, so identical coordinates in two dimensions stay distinct.
     */
    private static final Queue<PendingBell> PENDING_BELLS = new ArrayDeque<>();
    /**
     * Mirrors the keys of every entry in PENDING_BELLS so that duplicates are rejected in constant
     * time. A key leaves the set as soon as its entry is polled, so the same position can be
     * queued again by a later chunk load.
     */
    private static final Set<String> PENDING_BELL_KEYS = new HashSet<>();
    /**
     * Keyed by player id, so each player waits on at most one village name and a later founding
     * overwrites the earlier one. The entry is removed on a successful rename, on cancel, or when
     * the server, level or village can't be resolved. A name that is too short or already taken
     * leaves the entry in place so the next chat line tries again.
     */
    private static final Map<UUID, PendingVillageName> PENDING_VILLAGE_NAMES = new HashMap<>();

    @SubscribeEvent
    public static void onVillagerJoinLevel(EntityJoinLevelEvent event) {
        // Village records exist only server side, so client-side joins are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Check if it's a Villager
        if (event.getEntity() instanceof Villager v) {
            // Skip guards
            if (v instanceof NationGuardEntity) return;

            // Assignment runs before the helmet checks, and it applies to every joining villager,
            // not just role holders.
            assignWildVillagerToNearbyVillage(level, v);

            // Restore mayor helmet
            VillageData vdata = VillageData.get(level);
            // Roles are matched on the string form of m_20148_, the same form stored in the
            // village and nation records.
            VillageData.Village mayorVillage = vdata.getVillageByMayorId(v.m_20148_().toString());
            if (mayorVillage != null) {
                VillagePopulationManager.applyRoleHelmet(v, Items.f_42407_, "mayor");
            }

            // Restore general helmet
            for (VillageData.Village village : vdata.getVillages()) {
                // The empty check keeps villages without a general from being compared. The break
                // stops at the first matching village, so at most one general helmet is applied.
                if (village.generalVillagerId != null && !village.generalVillagerId.isEmpty()
                        && village.generalVillagerId.equals(v.m_20148_().toString())) {
                    VillagePopulationManager.applyRoleHelmet(v, Items.f_42468_, "general");
                    break;
                }
            }

            // Restore king helmet
            NationData nd = NationData.get(level);
            // Same first-match rule for kings. A villager who is both mayor and king has
            // applyRoleHelmet called twice, and the king call comes last.
            for (NationData.Nation nation : nd.getAllNations()) {
                if (nation.kingVillagerUuid != null && !nation.kingVillagerUuid.isEmpty()
                        && nation.kingVillagerUuid.equals(v.m_20148_().toString())) {
                    VillagePopulationManager.applyRoleHelmet(v, Items.f_42476_, "king");
                    break;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onVillagerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager v)) return;
        if (!(v.m_9236_() instanceof ServerLevel level)) return;
        if (v instanceof NationGuardEntity) return;

        // Adding m_19879_ to f_19797_ puts villagers on different ticks when those values differ,
        // so their checks don't all land together. For example, 1190 + 10 = 1200 passes both 1200
        // % 1200 == 0 and 1200 % 200 == 0, so that villager runs both checks in that tick.
        int offset = v.f_19797_ + v.m_19879_();
        if (offset % VILLAGER_BORDER_CHECK_INTERVAL == 0) {
            assignWildVillagerToNearbyVillage(level, v);
        }
        if (offset % MAYOR_JOB_CHECK_INTERVAL == 0) {
            VillagePopulationManager.preventMayorJobAcquisition(v);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (!(villager.m_9236_() instanceof ServerLevel level)) return;

        // handleGuardDeath returns at once for non-guards. A guard's death still continues through
        // the mood, mayor and king checks below.
        VillageData data = VillageData.get(level);
        handleGuardDeath(level, data, villager);

        // Mood: citizen death in home village
        String homeId = villager.getPersistentData().m_128461_("NationModHomeVillageId");
        if (!homeId.isEmpty()) {
            VillageData.Village homeVillage = data.getVillageById(homeId);
            if (homeVillage != null) {
                data.setMood(homeVillage, Math.max(0, homeVillage.mood - 30));
            }
        }

        VillageData.Village village = data.getVillageByMayorId(villager.m_20148_().toString());
        // A villager who is not a mayor only needs the king check. Mayors reach the same check at
        // the end of this method, after the mayor handling.
        if (village == null) {
            handleVillagerKingDeath(level, villager);
            return;
        }

        // Mayor death: find out who killed the mayor
        var source = event.getSource();
        // Both stay empty unless the source's m_7639_ is a ServerPlayer, so mob, environmental and
        // attacker-less deaths carry no killer.
        String killerUuid = "";
        String killerName = "";
        var attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer killerPlayer) {
            killerUuid = killerPlayer.m_20148_().toString();
            killerName = killerPlayer.m_36316_().getName();
        }

        // Check if the killer is the king
        boolean killerIsKing = false;
        // This only applies when a player did the killing and the village belongs to a nation.
        // killerUuid is compared with the nation's player king.
        if (!killerUuid.isEmpty() && !village.nationId.isEmpty()) {
            NationData nd = NationData.get(level);
            NationData.Nation nation = nd.getNationById(village.nationId);
            if (nation != null && killerUuid.equals(nation.kingPlayerUuid)) {
                killerIsKing = true;
            }
        }

        // A king killing one of their own mayors reappoints instead of claiming the village, so
        // handleMayorDeath is not called on this branch.
        if (killerIsKing) {
            // King assigns a new mayor from remaining villagers
            AABB area = VillageHomeland.createArea(level, village.bellPos);
            // Candidates are villagers inside the homeland area that pass m_6084_, are not the
            // dead mayor, are not guards and whose stored home id equals this village's id.
            List<Villager> candidates = level.m_6443_(
                    Villager.class, area,
                    candidate -> candidate.m_6084_()
                            && !candidate.m_20148_().equals(villager.m_20148_())
                            && !(candidate instanceof NationGuardEntity)
                            && candidate.getPersistentData().m_128461_("NationModHomeVillageId").equals(village.id));

            if (!candidates.isEmpty()) {
                VillagePopulationManager.assignNewMayor(level, data, village, candidates);
                // The new mayor's name is found by matching village.mayorVillagerId, which
                // assignNewMayor has just set. If no candidate matches, "Unknown" is shown.
                String newMayorName = candidates.stream()
                        .filter(candidate -> candidate.m_20148_().toString().equals(village.mayorVillagerId))
                        .findFirst()
                        .map(VillagePopulationManager::ensureVillagerHasVisibleName)
                        .orElse("Unknown");
                level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                        killerName + " has removed the mayor of " + village.name + ". "
                                + newMayorName + " is the new mayor."
                ), false);
            } else {
                // No citizens left to assign; the next refresh elects one
                data.setMayorVillagerId(village, "");
                level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                        killerName + " has removed the mayor of " + village.name
                                + ". No replacement found yet."
                ), false);
            }
        } else {
            // Standard mayor death: a player killer claims the village
            VillagePopulationManager.handleMayorDeath(level, data, village, killerUuid, killerName);

            if (!killerName.isEmpty()) {
                level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                        killerName + " has claimed " + village.name + " by slaying its mayor!"
                ), false);
            } else {
                // No player killer — try to pick a new mayor from remaining villagers
                AABB area = VillageHomeland.createArea(level, village.bellPos);
                // Uses the same candidate filter as the king branch: alive by m_6084_, not the
                // dead mayor, not a guard, and with a home id equal to this village's id.
                List<Villager> candidates = level.m_6443_(
                        Villager.class, area,
                        candidate -> candidate.m_6084_() && !candidate.m_20148_().equals(villager.m_20148_())
                                && !(candidate instanceof NationGuardEntity)
                                && candidate.getPersistentData().m_128461_("NationModHomeVillageId").equals(village.id));
                if (!candidates.isEmpty()) {
                    VillagePopulationManager.assignNewMayor(level, data, village, candidates);
                    String newMayorName = candidates.stream()
                            .filter(candidate -> candidate.m_20148_().toString().equals(village.mayorVillagerId))
                            .findFirst()
                            .map(VillagePopulationManager::ensureVillagerHasVisibleName)
                            .orElse("Unknown");
                    level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                            village.name + "'s mayor has died. " + newMayorName + " has been elected as the new mayor."
                    ), false);
                } else {
                    level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                            village.name + " has lost its mayor. A new one will be chosen when villagers are nearby."
                    ), false);
                }
            }
        }
        // Called for mayors too, so a villager holding both roles has its king duties handled
        // after its mayor duties.
        handleVillagerKingDeath(level, villager);
    }

    /** Runs after any mayor handling: the successor is chosen among the mayors. */
    private static void handleVillagerKingDeath(ServerLevel level, Villager villager) {
        // King death: check if this villager was a nation's king
        NationData nd = NationData.get(level);
        String deadUuid = villager.m_20148_().toString();
        // Only the first nation whose kingVillagerUuid matches is handled, because of the break
        // below.
        for (NationData.Nation nation : nd.getAllNations()) {
            if (deadUuid.equals(nation.kingVillagerUuid)) {
                // Remove king helmet from the dead king entity
                VillagePopulationManager.removeRoleHelmet(villager, "king");
                // The helmet is removed from the dead body before handleKingDeath runs. The nation
                // is then fetched again by id, so any successor written by handleKingDeath gets
                // the helmet. If no successor is set or the nation is gone, nothing more happens.
                nd.handleKingDeath(nation.id, level);
                // Apply helmet if a successor king was already assigned.
                NationData.Nation updated = nd.getNationById(nation.id);
                if (updated != null && updated.kingVillagerUuid != null && !updated.kingVillagerUuid.isEmpty()) {
                    VillagePopulationManager.applyKingHelmetByUuid(level, updated.kingVillagerUuid);
                }
                break;
            }
        }
    }

    private static void handleGuardDeath(ServerLevel level, VillageData data, Villager villager) {
        if (!(villager instanceof NationGuardEntity guard)) return;

        // The guard's own village id is preferred, and the persistent home tag is the fallback. If
        // neither yields an id, the death is ignored.
        String villageId = guard.getGuardVillageId();
        if (villageId == null || villageId.isEmpty()) {
            villageId = guard.getPersistentData().m_128461_("NationModHomeVillageId");
        }
        if (villageId == null || villageId.isEmpty()) return;

        VillageData.Village village = data.getVillageById(villageId);
        if (village == null) return;

        // The guard count drops by one but never below 0.
        data.setGuardCount(village, Math.max(0, village.guardCount - 1));

        String deadUuid = guard.m_20148_().toString();
        // A guard counts as the general if its id matches the village's generalVillagerId or if it
        // carries the NationModIsGeneral flag.
        if (deadUuid.equals(village.generalVillagerId)
                || guard.getPersistentData().m_128471_("NationModIsGeneral")) {
            GeneralManager.handleGeneralDeath(level, data, village);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Forge fires entity interaction once per hand, so limiting it to the main hand makes the
        // mayor screen open once per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getTarget() instanceof Villager villager)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        VillageData data = VillageData.get(level);
        VillageData.Village village = data.getVillageByMayorId(villager.m_20148_().toString());
        // Only mayors are intercepted, and every other villager keeps its vanilla interaction.
        if (village == null) return;

        // Intercept: open mayor GUI instead of vanilla trade
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));

        // Check buy options: owns no village and carries at least 64 of the payment item
        boolean ownsNoVillage   = data.getVillageOwnedBy(player.m_20148_().toString()) == null;
        boolean canAfford       = player.m_150109_().m_18947_(Items.f_42616_) >= 64;
        boolean canBuy          = ownsNoVillage && canAfford;

        ModNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new OpenMayorScreenPacket(villager.m_20148_(), village.name, village.id, canBuy)
        );
    }

    @SubscribeEvent
    public static void onVillageNameChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Chat from players without a pending entry passes through untouched.
        PendingVillageName pending = PENDING_VILLAGE_NAMES.get(player.m_20148_());
        if (pending == null) return;

        // The message is cancelled on every path below, so the typed name or "cancel" is never
        // broadcast as chat.
        event.setCanceled(true);

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            PENDING_VILLAGE_NAMES.remove(player.m_20148_());
            return;
        }

        // The level comes from the dimension stored when the village was founded, because the chat
        // event only identifies the player.
        ServerLevel level = server.m_129880_(pending.dimension);
        if (level == null) {
            PENDING_VILLAGE_NAMES.remove(player.m_20148_());
            return;
        }

        VillageData data = VillageData.get(level);
        VillageData.Village village = data.getVillageById(pending.villageId);
        if (village == null) {
            PENDING_VILLAGE_NAMES.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("That village no longer exists."));
            return;
        }

        String raw = event.getRawText().trim();
        // "cancel" is matched after trimming and ignores case, so " Cancel " also keeps the
        // current name.
        if (raw.equalsIgnoreCase("cancel")) {
            PENDING_VILLAGE_NAMES.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("Village name kept as " + village.name + "."));
            return;
        }

        String cleaned = cleanVillageName(raw);
        // The length check runs after cleaning. For example, "!!a" becomes "a" (1 character) and
        // is rejected. The entry stays, so the player can type again.
        if (cleaned.length() < 3) {
            player.m_213846_(Component.m_237113_("Name must be at least 3 characters. Type cancel to keep " + village.name + "."));
            return;
        }
        if (data.villageNameExists(cleaned, village)) {
            player.m_213846_(Component.m_237113_("That name is taken. Choose another or type cancel."));
            return;
        }

        String oldName = village.name;
        // The rename is applied before the entry is removed. The broadcast uses the old name saved
        // just before.
        data.renameVillage(village, cleaned);
        PENDING_VILLAGE_NAMES.remove(player.m_20148_());
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(oldName + " is now known as " + cleaned), false);
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only a full LevelChunk exposes its block entity map, so other chunk types are skipped.
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;

        // Queue every bell in the loaded chunk for indexing on later server ticks.
        for (BlockEntity be : chunk.m_62954_().values()) {
            if (be instanceof BellBlockEntity) {
                queueBell(level, be.m_58899_());
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires at both the start and end of each tick, so filtering on END runs
        // this body once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // One queued position is handled per tick, then the periodic jobs run, then the battle,
        // fire and golem managers tick on every level.
        processOnePendingBell(event);
        maybeHappinessTick(event.getServer());
        maybeGuardRecruitTick(event.getServer());
        maybeGeneralPromoteTick(event.getServer());
        maybeKingOrderTick(event.getServer());
        maybeDiplomacyTick(event.getServer());
        maybeSurrenderCheck(event.getServer());

        for (ServerLevel level : event.getServer().m_129785_()) {
            BattleManager.tick(level);
            FireBrigadeManager.tick(level);
            GolemManager.tick(level);
        }
    }

    @SubscribeEvent
    public static void onBellPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.getPlacedBlock().m_60713_(Blocks.f_50680_)) return;

        VillageData data = VillageData.get(level);
        // isNew must be computed before getOrCreateVillage, because afterwards a village always
        // exists at this position.
        boolean isNew = data.getVillageAtExactBell(level, event.getPos()) == null
                && data.findVillageContainingOrNear(level, event.getPos()) == null;

        // A non-player placer, or no placer, creates a village without an owner.
        ServerPlayer owner = event.getEntity() instanceof ServerPlayer p ? p : null;
        VillageData.Village village = owner == null
                ? data.getOrCreateVillage(level, event.getPos())
                : data.getOrCreateVillage(level, event.getPos(), owner.m_20148_().toString(), owner.m_36316_().getName());

        // Every village created here is given its own nation if it has none, with this village as
        // the argument to createNation.
        if (village.nationId == null || village.nationId.isEmpty()) {
            NationData nationData = NationData.get(level);
            NationData.Nation nation = nationData.createNation(village.id);
            data.setNationId(village, nation.id);
        }

        VillagePopulationManager.refreshVillage(level, data, village);
        announceFoundedIfNeeded(level, data, village);

        // The naming prompt only goes to a player who founded a new village, not to one who placed
        // the block inside or near an existing village.
        if (isNew && owner != null) {
            PENDING_VILLAGE_NAMES.put(owner.m_20148_(), new PendingVillageName(level.m_46472_(), village.id));
            owner.m_213846_(Component.m_237113_("You founded " + village.name + ". Type the village name in chat, or cancel."));
        }
    }

    @SubscribeEvent
    public static void onBellBroken(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.getState().m_60713_(Blocks.f_50680_)) return;

        VillageData data = VillageData.get(level);
        // Only the exact block position of a village counts. Breaking another such block near a
        // village does nothing here.
        VillageData.Village village = data.getVillageAtExactBell(level, event.getPos());
        if (village == null) return;

        // A null nationId is treated as empty so that the branch below has one check.
        String nationId = village.nationId == null ? "" : village.nationId;
        // The homeland is cleared from villagers while the village record still exists, before any
        // destroyVillage call.
        VillagePopulationManager.clearVillageHomelandFromLoadedVillagers(level, village);

        if (!nationId.isEmpty()) {
            NationData nd = NationData.get(level);
            NationData.Nation nation = nd.getNationById(nationId);
            // Losing a capital bell goes to KingManager, which dissolves the nation, before the
            // village is destroyed. Only non-capital villages leave their nation and trigger the
            // nation collapse check.
            if (nation != null && nation.isCapital(village.id)) {
                KingManager.handleCapitalLoss(level, data, nd, nation);
                data.destroyVillage(village);
            } else {
                data.destroyVillage(village);
                nd.removeVillage(village.id);
                nd.checkAndHandleNationCollapse(nationId, level);
            }
        } else {
            data.destroyVillage(village);
        }

        // The village object is still held after destroyVillage, so its name can be read for the
        // announcement.
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(village.name + " was destroyed to the ground"), false);
    }

    @SubscribeEvent
    public static void onBellShiftRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // Only continues when m_6144_ is true for the clicking entity, and only for the main hand.
        if (!event.getEntity().m_6144_()) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50680_)) return;

        // The event is cancelled on both client and server, so the block's default use is
        // suppressed on each side. Only the server goes on to open the screen.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));

        if (level.f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel serverLevel = (ServerLevel) level;
        VillageData data = VillageData.get(serverLevel);
        // getOrCreateVillage is called without an owner, so a click can create an unowned village.
        // The owner check below then refuses everyone except that nation's player king.
        VillageData.Village village = data.getOrCreateVillage(serverLevel, pos);

        if (village.nationId == null || village.nationId.isEmpty()) {
            NationData nationData = NationData.get(serverLevel);
            NationData.Nation nation = nationData.createNation(village.id);
            data.setNationId(village, nation.id);
        }

        VillagePopulationManager.VillageSnapshot snapshot = VillagePopulationManager.refreshVillage(serverLevel, data, village);
        announceFoundedIfNeeded(serverLevel, data, village);

        NationData nationData = NationData.get(serverLevel);
        NationData.Nation nation = nationData.getNationByVillage(village.id);
        String nationName = nationData.getNationNameForVillage(village.id);

        String playerUuid = player.m_20148_().toString();
        boolean isOwner = playerUuid.equals(village.ownerUuid);
        boolean isPlayerKing = nation != null && playerUuid.equals(nation.kingPlayerUuid);

        if (!isOwner && !isPlayerKing) {
            player.m_213846_(Component.m_237113_("You do not own this village."));
            return;
        }

        boolean hasKing = nation != null && nation.hasKing();
        // The player king can always edit taxes. The owner can edit them only when
        // nation.hasKing() is false, so an owner whose nation has a king gets a read-only view.
        boolean canEditTaxes = isPlayerKing || (!hasKing && isOwner);
        String displayName = nationName.isEmpty() ? village.name : village.name + ", " + nationName;

        // The same village, snapshot, tax flag and nation name go both to the server menu and into
        // the buffer that writeVillageInfo fills for the client.
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, ply) -> new VillageStorageMenu(id, inv, village.storage, village, snapshot, canEditTaxes, nationName),
                Component.m_237113_(displayName)
        ), buf -> VillageStorageMenu.writeVillageInfo(buf, village, snapshot, canEditTaxes, nationName));
    }

    private static void maybeHappinessTick(MinecraftServer server) {
        // All periodic jobs test the value read via m_46467_ on the m_129783_ level, so every
        // dimension shares one schedule.
        long time = server.m_129783_().m_46467_();
        if (time % adjustedInterval(server, HAPPINESS_TICK_INTERVAL) != 0) return;

        for (ServerLevel level : server.m_129785_()) {
            VillageData data = VillageData.get(level);
            NationData nd    = NationData.get(level);
            for (VillageData.Village village : data.getVillages()) {
                // A village is only processed by the level whose key matches its stored dimension
                // string.
                if (!village.dimension.equals(level.m_46472_().m_135782_().toString())) {
                    continue;
                }
                // Refresh and income need m_46749_ to pass at the village position. Upkeep,
                // unrest, happiness, rebellion and tax adjustment run for every village in the
                // level regardless.
                if (level.m_46749_(village.bellPos)) {
                    VillagePopulationManager.refreshVillage(level, data, village);
                    VillagePopulationManager.processDailyIncome(level, data, village);
                }
                GuardManager.processDailyUpkeep(level, data, nd, village);
                VillagePopulationManager.processDailyUnrest(data, village);
                VillagePopulationManager.processDailyHappiness(data, village);
                RebellionManager.checkVillage(level, data, nd, village);
                VillagePopulationManager.processMayorTaxAdjustment(nd, data, village);
            }
            // NPC king taxes run once per level, after all of that level's villages have been
            // processed.
            KingManager.tickNpcKingTaxes(level, nd, data);
        }
    }

    private static void maybeSurrenderCheck(MinecraftServer server) {
    }

    /**
     * Both the base ticks and the shrink factor go to TickTimer. The factor is always read from
     * the NationData of the m_129783_ level, so one value governs every job.
     */
    private static int adjustedInterval(MinecraftServer server, int baseTicks) {
        return TickTimer.adjustedInterval(baseTicks,
                NationData.get(server.m_129783_()).getTimeShrinkFactor());
    }

    private static void maybeGeneralPromoteTick(MinecraftServer server) {
        long time = server.m_129783_().m_46467_();
        if (time % adjustedInterval(server, GENERAL_PROMOTE_INTERVAL) != 0) return;
        for (ServerLevel level : server.m_129785_()) {
            VillageData data = VillageData.get(level);
            for (VillageData.Village village : data.getVillages()) {
                if (!village.dimension.equals(level.m_46472_().m_135782_().toString())) continue;
                // Promotion, like recruitment below, is skipped for villages whose position fails
                // m_46749_.
                if (!level.m_46749_(village.bellPos)) continue;
                GeneralManager.tickPromotion(level, data, village);
            }
        }
    }

    private static void maybeKingOrderTick(MinecraftServer server) {
        long time = server.m_129783_().m_46467_();
        if (time % adjustedInterval(server, KING_ORDER_TICK_INTERVAL) != 0) return;
        for (ServerLevel level : server.m_129785_()) {
            NationData nd = NationData.get(level);
            // King orders are processed per level using only nation data, with no per-village
            // filtering.
            KingManager.tickNpcKingOrders(level, nd);
        }
    }

    private static void maybeDiplomacyTick(MinecraftServer server) {
        long time = server.m_129783_().m_46467_();
        if (time % adjustedInterval(server, DIPLOMACY_TICK_INTERVAL) != 0) return;
        // Diplomacy gets the whole server once per adjusted interval instead of one level at a
        // time.
        DiplomacyManager.processDaily(server);
    }

    private static void maybeGuardRecruitTick(MinecraftServer server) {
        long time = server.m_129783_().m_46467_();
        if (time % adjustedInterval(server, GUARD_RECRUIT_INTERVAL) != 0) return;

        for (ServerLevel level : server.m_129785_()) {
            VillageData data = VillageData.get(level);
            NationData nd    = NationData.get(level);
            for (VillageData.Village village : data.getVillages()) {
                if (!village.dimension.equals(level.m_46472_().m_135782_().toString())) continue;
                if (!level.m_46749_(village.bellPos)) continue;
                GuardManager.tickRecruitment(level, data, nd, village);
            }
        }
    }

    private static void assignWildVillagerToNearbyVillage(ServerLevel level, Villager villager) {
        VillageData data = VillageData.get(level);
        // A homeland pointing at a destroyed village is cleared first, so such a villager counts
        // as wild again when assignVillagerToVillageIfWild runs.
        VillagePopulationManager.clearDestroyedHomelandIfNeeded(villager, data);
        VillagePopulationManager.ensureVillagerHasVisibleName(villager);

        VillageData.Village nearby = data.findVillageContainingOrNear(level, villager.m_20183_());
        if (nearby == null) return;

        boolean assigned = VillagePopulationManager.assignVillagerToVillageIfWild(villager, data, nearby);
        if (assigned) {
            // Population rises by one only when a wild villager was actually assigned. The cap is
            // passed back unchanged.
            data.setVillagePopulationData(nearby, nearby.population + 1, nearby.populationCap);
        }
    }

    private static void processOnePendingBell(TickEvent.ServerTickEvent event) {
        PendingBell pb = PENDING_BELLS.poll();
        if (pb == null) return;
        // The key is dropped at poll time, even if the checks below then skip this position.
        PENDING_BELL_KEYS.remove(pb.key);

        ServerLevel level = event.getServer().m_129880_(pb.dimension);
        // A missing level, a position failing m_46749_, or a block at pb.pos that is no longer
        // Blocks.f_50680_ discards the entry without retrying it.
        if (level == null || !level.m_46749_(pb.pos)) return;
        if (!level.m_8055_(pb.pos).m_60713_(Blocks.f_50680_)) return;

        VillageData data = VillageData.get(level);
        // This does the same create, nation, refresh and announce sequence as a placement, but
        // without an owner and without a naming prompt.
        VillageData.Village village = data.getOrCreateVillage(level, pb.pos);
        if (village.nationId.isEmpty()) {
            NationData nationData = NationData.get(level);
            NationData.Nation nation = nationData.createNation(village.id);
            data.setNationId(village, nation.id);
        }
        VillagePopulationManager.refreshVillage(level, data, village);
        announceFoundedIfNeeded(level, data, village);
    }

    private static void queueBell(ServerLevel level, BlockPos pos) {
        PendingBell pb = new PendingBell(level.m_46472_(), pos);
        // A duplicate or an overflowing entry is dropped silently. A dropped position only comes
        // back when its chunk loads again.
        if (PENDING_BELL_KEYS.contains(pb.key) || PENDING_BELLS.size() >= MAX_PENDING_BELLS) return;
        PENDING_BELLS.add(pb);
        PENDING_BELL_KEYS.add(pb.key);
    }

    private static void announceFoundedIfNeeded(ServerLevel level, VillageData data, VillageData.Village village) {
        // The foundingAnnounced flag makes the broadcast happen once per village, whichever of the
        // three creation paths reaches it first.
        if (village.foundingAnnounced) return;
        NationData nationData = NationData.get(level);
        String nationName = nationData.getNationNameForVillage(village.id);
        // When the nation has a name, the display form is "village name, nation name". Otherwise
        // it is the village name alone.
        String displayName = nationName.isEmpty() ? village.name : village.name + ", " + nationName;
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                displayName + " was founded at " + village.bellPos.m_123341_() + ", "
                        + village.bellPos.m_123342_() + ", " + village.bellPos.m_123343_()
        ), false);
        NationDebugCommand.log(level,
                displayName + " founded at " + village.bellPos.m_123341_() + ", "
                        + village.bellPos.m_123342_() + ", " + village.bellPos.m_123343_());
        // The village is marked only after the broadcast and the debug log, so the flag records
        // that both have happened.
        data.markFoundingAnnounced(village);
    }

    private static String cleanVillageName(String raw) {
        StringBuilder cleaned = new StringBuilder();
        // Letters, digits, spaces, apostrophes and hyphens are kept, and the loop stops once 32
        // characters have been kept. Trimming happens afterwards, so the result can be shorter
        // than 32. For example, "  New-Haven!! " keeps "  New-Haven " and is trimmed to
        // "New-Haven" (9 characters).
        for (int i = 0; i < raw.length() && cleaned.length() < 32; i++) {
            char c = raw.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '\'' || c == '-') {
                cleaned.append(c);
            }
        }
        return cleaned.toString().trim();
    }

    /**
     * An entry in the chunk-load queue. Its key joins the dimension and the x:y:z coordinates, and
     * that key is what PENDING_BELL_KEYS de-duplicates.
     */
    private static class PendingBell {
        final ResourceKey<Level> dimension;
        final BlockPos pos;
        final String key;

        PendingBell(ResourceKey<Level> dimension, BlockPos pos) {
            this.dimension = dimension;
            this.pos = pos.m_7949_();
            this.key = dimension.m_135782_() + ":" + pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
        }
    }

    /**
     * Holds the dimension alongside the village id, because onVillageNameChat must resolve the
     * level from the server using only the chatting player.
     */
    private static class PendingVillageName {
        final ResourceKey<Level> dimension;
        final String villageId;

        PendingVillageName(ResourceKey<Level> dimension, String villageId) {
            this.dimension = dimension;
            this.villageId = villageId;
        }
    }
}
