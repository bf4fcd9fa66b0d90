package net.jalrivia.nationmod.military;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.village.CapitalOrderType;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillageHomeland;
import net.jalrivia.nationmod.village.VillagePopulationManager;
import net.jalrivia.nationmod.village.VillageProductionQueue;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

/**
 * Manages the King role: who holds it, what they can do, and reactions to events.
 *
 * <p>A King can be:
 * <ul>
 *   <li>A player (sets the capital order directly).</li>
 *   <li>A villager (NPC king logic sets orders and taxes).</li>
 * </ul></p>
 */
public class KingManager {

    // -------------------------------------------------------------------------
    // Conquest
    // -------------------------------------------------------------------------

    /**
     * Called when an army (player-controlled or NPC) takes over a village.
     *
     * <ol>
     *   <li>If the conquered village was a capital, the old nation collapses;
     *       its other villages become independent nations.</li>
     *   <li>The conquered village is added to the victor's nation.</li>
     *   <li>If the old parent is still alive, war is automatically declared.</li>
     *   <li>If the victor already has a King, they keep it.</li>
     *   <li>If no King exists: the conquering player becomes King;
     *       if the army was NPC, a Mayor of the victor's nation becomes King.</li>
     *   <li>All guards in the conquered village are renamed to the new nation name.</li>
     * </ol>
     *
     * @param level           current server level
     * @param vdata           VillageData instance
     * @param nd              NationData instance
     * @param conqueredVillage the village that was captured
     * @param conqueringNationId nation ID of the attacker
     * @param conqueringPlayer  the conquering player, or null if the conquest was won by an NPC army
     */
    public static void handleConquest(ServerLevel level, VillageData vdata, NationData nd,
                                      VillageData.Village conqueredVillage,
                                      String conqueringNationId,
                                      ServerPlayer conqueringPlayer) {
        // Read before the village is reassigned below; every later step that concerns the former
        // owner depends on this value.
        String oldNationId = conqueredVillage.nationId;

        // If the conquered village was its nation's capital → that nation falls.
        if (oldNationId != null && !oldNationId.isEmpty()) {
            NationData.Nation dying = nd.getNationById(oldNationId);
            // Only losing the capital brings the old nation down. A village taken from a nation
            // that keeps its capital just changes owner.
            if (dying != null && dying.isCapital(conqueredVillage.id)) {
                handleCapitalLoss(level, vdata, nd, dying);
            }
        }

        // Add the village to the conqueror's nation.
        nd.conquerVillage(conqueredVillage.id, conqueringNationId);

        // Update VillageData.
        vdata.setNationId(conqueredVillage, conqueringNationId);

        // Declare war on the old parent nation if it still exists.
        if (oldNationId != null && !oldNationId.isEmpty()
                && nd.getNationById(oldNationId) != null) {
            NationGuardEntity.onWarDeclared(level, conqueringNationId, oldNationId);
        }

        // --- King promotion ---
        NationData.Nation conqueror = nd.getNationById(conqueringNationId);
        // An unknown conquering nation stops here, so guards are not renamed and nothing is
        // broadcast.
        if (conqueror == null) return;

        // An existing King, whether player or villager, is never replaced by a conquest.
        if (conqueror.hasKing()) {
            // The conqueror already has a King, no promotion needed.
            updateGuardNamesForVillage(level, vdata, nd, conqueredVillage);
            broadcastConquest(level, conqueredVillage.name, conqueror.name, null);
            return;
        }

        if (conqueringPlayer != null) {
            // The conquering player becomes King.
            nd.setKingPlayer(conqueringNationId, conqueringPlayer.m_20148_().toString());
            // Update guard names immediately for the player path.
            updateGuardNamesForVillage(level, vdata, nd, conqueredVillage);
            broadcastConquest(level, conqueredVillage.name, conqueror.name,
                    conqueringPlayer.m_36316_().getName());
        } else {
            // NPC army — promote the first Mayor found (capital first).
            String topMayor = findAnyMayorUuid(vdata, conqueror);
            // If the nation has no Mayor anywhere, it stays without a King. Guards are still
            // renamed and the broadcast omits a King name.
            if (topMayor != null) {
                nd.promoteMayorToKing(conqueringNationId, topMayor, level);
                // Apply the king-helmet to the promoted villager.
                VillagePopulationManager.applyKingHelmetByUuid(level, topMayor);
            }
            // Update guard names after the king promotion.
            updateGuardNamesForVillage(level, vdata, nd, conqueredVillage);
            broadcastConquest(level, conqueredVillage.name, conqueror.name, null);
        }
    }

    /**
     * Dissolves a nation that lost its capital: revokes the King's helmet and
     * turns every non-capital member village into its own independent nation.
     */
    public static void handleCapitalLoss(ServerLevel level, VillageData vdata, NationData nd,
                                          NationData.Nation dissolvingNation) {
        // Revoke the King's helmet.
        if (!dissolvingNation.kingVillagerUuid.isEmpty()) {
            // Done first because the King's UUID is read from the nation record that is dissolved
            // below.
            VillagePopulationManager.revokeKingHelmet(level, dissolvingNation.kingVillagerUuid, vdata);
        }

        // Copy the membership before the nation record is dissolved.
        Set<String> villageIds = new HashSet<>(dissolvingNation.memberVillageIds);
        // Capital ID and name are kept in locals for use after dissolveNation.
        String capitalId = dissolvingNation.capitalVillageId;
        String nationName = dissolvingNation.name;

        // Dissolve the nation record, passing the names currently in use.
        nd.dissolveNation(dissolvingNation.id,
                nd.getAllNations().stream().map(n -> n.name).collect(HashSet::new, HashSet::add, HashSet::addAll));

        // Recreate non-capital villages as independent single-village nations.
        for (String vid : villageIds) {
            // The capital is skipped because every caller in this code deals with it itself: a
            // conquest hands it to the victor, a rebellion has already moved it into the rebel
            // nation, and a broken bell destroys it.
            if (vid.equals(capitalId)) continue;
            VillageData.Village v = vdata.getVillageById(vid);
            // IDs with no matching village are dropped and get no new nation.
            if (v == null) continue;
            // Create an independent one-village nation so the village still has
            // a valid (non-empty) nationId.
            NationData.Nation sub = nd.createNation(vid);
            vdata.setNationId(v, sub.id);
        }

        // Broadcast.
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("§6The empire of " + nationName + " has collapsed! Each village is now independent."),
                false);
    }

    // -------------------------------------------------------------------------
    // NPC King decisions
    // -------------------------------------------------------------------------

    /**
     * Updates the order of NPC-ruled nations that have a King: randomly
     * OFFENSIVE or DEFENSIVE.
     */
    public static void tickNpcKingOrders(ServerLevel level, NationData nd) {
        for (NationData.Nation n : nd.getAllNations()) {
            if (n.isPlayerOwned()) continue;    // player is the King
            if (!n.hasKing()) continue;         // no King, no orders

            // 50/50 random choice.
            boolean offensive = level.m_213780_().m_188499_();

            CapitalOrderType newOrder = offensive
                    ? CapitalOrderType.OFFENSIVE
                    : CapitalOrderType.DEFENSIVE;
            // The save-marking call runs only when the order actually changes.
            if (newOrder != n.order) {
                n.order = newOrder;
                nd.m_77762_();
            }
        }
    }

    /**
     * NPC King tax evaluation: lowers tax when citizens are unrestful, raises it
     * when the treasury is strained or army morale is low.
     */
    public static void tickNpcKingTaxes(ServerLevel level, NationData nd, VillageData vdata) {
        for (NationData.Nation n : nd.getAllNations()) {
            // Only nations ruled by a villager King adjust taxes here. A kingless nation keeps its
            // current rates.
            if (n.kingVillagerUuid.isEmpty()) continue;   // no villager King
            if (n.isPlayerOwned()) continue;               // player manages their own taxes

            VillageData.Village cap = vdata.getVillageById(n.capitalVillageId);
            // Treasury stock is counted only in the capital's storage. A missing capital counts as
            // 0, so any guard at all makes the treasury strained.
            int emeralds = cap == null ? 0 : VillageProductionQueue.countItem(cap.storage, Items.f_42616_);
            int ironIngots = cap == null ? 0 : VillageProductionQueue.countItem(cap.storage, Items.f_42416_);
            int guardCount = 0;
            for (String vid : n.memberVillageIds) {
                VillageData.Village v = vdata.getVillageById(vid);
                // Negative guard counts are clamped to 0 so they cannot lower the requirement.
                if (v != null) guardCount += Math.max(0, v.guardCount);
            }
            // Upkeep is 2 emeralds and 1 iron ingot per guard across all member villages. For
            // example, 5 guards need at least 10 emeralds and 5 iron, so 9 emeralds means
            // strained. With 0 guards the treasury is never strained.
            boolean treasuryStrained = emeralds < guardCount * GuardManager.DAILY_EMERALD_UPKEEP
                    || ironIngots < guardCount * GuardManager.DAILY_IRON_UPKEEP;

            // Evaluate each member village in this dimension.
            for (String vid : n.memberVillageIds) {
                VillageData.Village village = vdata.getVillageById(vid);
                // Only villages in this level's dimension are retaxed, while the treasury check
                // above counts guards from every dimension.
                if (village == null || !village.dimension.equals(level.m_46472_().m_135782_().toString())) continue;

                int targetTax;
                // The branches are in priority order, so unrest outranks money. A village with
                // mood 30 in a strained nation gets 20%, not 65%.
                if (village.unrestScore >= 2 || village.mood < 40) {
                    targetTax = 20;  // low tax to calm unrest
                } else if (treasuryStrained || n.armyMorale < 60) {
                    targetTax = 65;  // strained treasury or low army morale
                } else if (village.mood > 100) {
                    targetTax = 55;  // very content citizens pay more
                } else {
                    targetTax = 45;  // stable, balanced
                }
                // The tax is written and logged only on a change, so a stable nation produces no
                // log spam.
                if (village.taxRate != targetTax) {
                    vdata.setTaxRate(village, targetTax);
                    nd.addDebugLog(n.name + " set " + village.name + " tax to " + targetTax + "%");
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Player King actions
    // -------------------------------------------------------------------------

    /**
     * Makes the player King of the nation, replacing any villager King.
     */
    public static void setPlayerKing(ServerLevel level, NationData nd, String nationId,
                                      ServerPlayer player) {
        NationData.Nation n = nd.getNationById(nationId);
        if (n == null) return;
        // Remove existing villager King's helmet (if any).
        if (!n.kingVillagerUuid.isEmpty()) {
            // Revoking uses VillageData.get(level) because this method takes no VillageData
            // parameter.
            VillagePopulationManager.revokeKingHelmet(level, n.kingVillagerUuid, VillageData.get(level));
        }

        nd.setKingPlayer(nationId, player.m_20148_().toString());
        player.m_213846_(Component.m_237113_("§6You are now the King of " + n.name + "!"));
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("§6" + player.m_36316_().getName()
                        + " is now the King of " + n.name + "!"), false);
    }

    /**
     * Makes the given villager King of the nation, replacing any villager King.
     */
    public static void setVillagerKing(ServerLevel level, NationData nd, String nationId,
                                        String villagerUuid) {
        NationData.Nation n = nd.getNationById(nationId);
        if (n == null) return;
        if (!n.kingVillagerUuid.isEmpty()) {
            VillagePopulationManager.revokeKingHelmet(level, n.kingVillagerUuid, VillageData.get(level));
        }
        nd.setKingVillager(nationId, villagerUuid);
        VillagePopulationManager.applyKingHelmetByUuid(level, villagerUuid);
    }

    // -------------------------------------------------------------------------
    // King orders
    // -------------------------------------------------------------------------

    /** True if the nation's King has ordered an offensive stance. */
    public static boolean isOffensive(NationData.Nation n) {
        // A null nation counts as not offensive.
        return n != null && n.order == CapitalOrderType.OFFENSIVE;
    }

    /** True if the nation's King has ordered a defensive stance (default). */
    public static boolean isDefensive(NationData.Nation n) {
        // A null nation counts as defensive. An order that is neither OFFENSIVE nor DEFENSIVE
        // makes both checks false.
        return n == null || n.order == CapitalOrderType.DEFENSIVE;
    }

    /**
     * Sets the capital order. The caller must be the nation's player King.
     * @return true if allowed.
     */
    public static boolean setOrder(NationData nd, String nationId,
                                    CapitalOrderType order, String callerPlayerUuid) {
        NationData.Nation n = nd.getNationById(nationId);
        if (n == null) return false;

        // Player King: must match caller's UUID.
        if (!n.kingPlayerUuid.equals(callerPlayerUuid)) return false;

        n.order = order;
        nd.m_77762_();
        return true;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /** Returns the capital's mayor, otherwise the first mayor found among the nation's
     *  villages, or null. Used when an NPC army conquers for a nation with no King. */
    private static String findAnyMayorUuid(VillageData vdata, NationData.Nation nation) {
        // First try the capital.
        VillageData.Village cap = vdata.getVillageById(nation.capitalVillageId);
        // The capital's Mayor wins. The loop below may visit the capital again, which changes
        // nothing.
        if (cap != null && !cap.mayorVillagerId.isEmpty()) return cap.mayorVillagerId;
        // Then any other village.
        for (String vid : nation.memberVillageIds) {
            VillageData.Village v = vdata.getVillageById(vid);
            if (v != null && !v.mayorVillagerId.isEmpty()) return v.mayorVillagerId;
        }
        return null;
    }

    /**
     * Updates the custom name of every loaded guard entity belonging to this village,
     * using the current nation name from NationData.
     */
    public static void updateGuardNamesForVillage(ServerLevel level,
                                                    VillageData vdata,
                                                    NationData nd,
                                                    VillageData.Village village) {
        String nationName = nd.getNationNameForVillage(village.id);
        AABB searchBox = VillageHomeland.createArea(level, village.bellPos).m_82400_(64.0);
        // Only loaded, living guards whose home village ID matches are renamed. Guards outside the
        // search box or in unloaded chunks keep their old name.
        List<NationGuardEntity> guards = level.m_6443_(
                NationGuardEntity.class, searchBox, g ->
                        g.m_6084_() && village.id.equals(g.getGuardVillageId()));
        for (NationGuardEntity guard : guards) {
            guard.setGuardNationName(nationName);
            // The general is recognised by comparing the guard entity's UUID with the village's
            // generalVillagerId.
            boolean isGeneral = guard.m_20148_().toString().equals(village.generalVillagerId);
            guard.refreshName(isGeneral);
        }
    }

    private static void broadcastConquest(ServerLevel level, String villageName,
                                           String nationName, String kingName) {
        // A null kingName gives the short message used when no new King was crowned.
        String msg = kingName != null
                ? "§c" + villageName + " has been conquered by " + nationName + "! "
                  + kingName + " is now their King."
                : "§c" + villageName + " has been conquered by " + nationName + "!";
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(msg), false);
    }
}
