/*
 * Keeps the persistent nation layer for villages: which villages belong to which nation,
 * diplomatic relations between nation pairs, head-to-head battles between villages, nation kings,
 * and a capped debug log, all in maps on one SavedData instance reached through get. Membership is
 * stored twice, as the village-to-nation map and as each Nation's member set, so mutators that
 * move or remove a village update both and then make the inherited m_77762_ call. Relations and
 * battles use order-independent string keys built from two sorted ids, so callers may pass either
 * id first. m_7176_ writes every map into one tag and load rebuilds them, falling back to defaults
 * for unknown enum names and for a missing morale or time factor.
 */
package net.jalrivia.nationmod.village;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NationData extends SavedData {
    /**
     * Name under which the level's data storage keeps this instance; get creates a fresh empty
     * instance when nothing is stored under it, so changing it would make existing saves load as
     * empty.
     */
    private static final String DATA_NAME = "nationmod_nations";
    /**
     * Lower bound for the time shrink factor; the getter, the setter and load all clamp to it, so
     * the factor is never reported below 1.
     */
    private static final int DEFAULT_TIME_SHRINK_FACTOR = 1;
    private static final int MAX_DEBUG_LOG_ENTRIES = 100;

    /**
     * Nations keyed by their id; the record of which nations exist.
     */
    private final Map<String, Nation> nations = new HashMap<>();
    /**
     * Village id to nation id, kept in step with each Nation's memberVillageIds by the mutators
     * below.
     */
    private final Map<String, String> villageNationMap = new HashMap<>();
    /**
     * One relation per unordered nation pair, keyed by relationKey; a pair with no entry reads as
     * NEUTRAL.
     */
    private final Map<String, NationRelation> relations = new HashMap<>();
    /**
     * Battles keyed by battleKey, so at most one entry exists per village pair; completed battles
     * stay here until removeBattle is called or createBattle replaces them.
     */
    private final Map<String, Battle> battles = new HashMap<>();
    private int timeShrinkFactor = DEFAULT_TIME_SHRINK_FACTOR;
    /**
     * Messages oldest first, trimmed to MAX_DEBUG_LOG_ENTRIES by addDebugLog.
     */
    private final List<String> debugLog = new ArrayList<>();

    /**
     * Returns the shared instance from the data storage reached through the level under DATA_NAME,
     * built by load when stored data exists or by the no-argument constructor otherwise; callers
     * should use this rather than constructing one.
     */
    public static NationData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                NationData::load, NationData::new, DATA_NAME
        );
    }

    /**
     * Resolves in two steps, village to nation id and then id to Nation; returns null when the
     * village is unmapped or its nation id has no Nation.
     */
    public Nation getNationByVillage(String villageId) {
        String nationId = villageNationMap.get(villageId);
        if (nationId == null) return null;
        return nations.get(nationId);
    }

    public Nation getNationById(String nationId) {
        return nations.get(nationId);
    }

    /**
     * Gives an empty string rather than null for villages outside any nation.
     */
    public String getNationNameForVillage(String villageId) {
        Nation nation = getNationByVillage(villageId);
        return nation != null ? nation.name : "";
    }

    /**
     * Live view of the map values, so later changes show through; iterating it while a nation is
     * removed from the map may fail.
     */
    public Collection<Nation> getAllNations() {
        return nations.values();
    }

    /**
     * Clamped on read as well, so a stored 0 is reported as 1.
     */
    public int getTimeShrinkFactor() {
        return Math.max(DEFAULT_TIME_SHRINK_FACTOR, timeShrinkFactor);
    }

    /**
     * Stores at least 1: passing 0 or -5 saves 1, passing 4 saves 4.
     */
    public void setTimeShrinkFactor(int factor) {
        this.timeShrinkFactor = Math.max(DEFAULT_TIME_SHRINK_FACTOR, factor);
        m_77762_();
    }

    /**
     * Null or blank messages return early without the m_77762_ call. Otherwise the message is
     * appended and the oldest entries are dropped until at most MAX_DEBUG_LOG_ENTRIES remain, so
     * adding a 101st message discards the first.
     */
    public void addDebugLog(String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        debugLog.add(message);
        while (debugLog.size() > MAX_DEBUG_LOG_ENTRIES) {
            debugLog.remove(0);
        }
        m_77762_();
    }

    public List<String> getDebugLog() {
        // Immutable snapshot: later entries do not appear in it and callers cannot edit the log
        // through it.
        return List.copyOf(debugLog);
    }

    public Battle getBattle(String battleId) {
        return battles.get(battleId);
    }

    public Collection<Battle> getBattles() {
        return battles.values();
    }

    /**
     * Linear scan returning the first incomplete battle that names the village on either side. A
     * village can face several enemies at once, so when more than one matches, the result depends
     * on HashMap iteration order.
     */
    public Battle getActiveBattleForVillage(String villageId) {
        for (Battle battle : battles.values()) {
            if (!battle.complete && battle.involves(villageId)) {
                return battle;
            }
        }
        return null;
    }

    public Battle createBattle(String villageAId, String villageBId, BlockPos battlePoint,
                               BlockPos retreatPointA, BlockPos retreatPointB, long createdGameTime) {
        // The sorted key makes createBattle("b","a",...) and createBattle("a","b",...) share the
        // id "a|b", while sides A and B of a new battle still follow argument order. An incomplete
        // battle for the pair is returned unchanged, ignoring the new points and time; a completed
        // one is overwritten by a fresh battle.
        String id = battleKey(villageAId, villageBId);
        Battle existing = battles.get(id);
        if (existing != null && !existing.complete) {
            return existing;
        }

        Battle battle = new Battle(id, villageAId, villageBId, battlePoint, retreatPointA,
                retreatPointB, createdGameTime);
        battles.put(id, battle);
        m_77762_();
        return battle;
    }

    public void removeBattle(String battleId) {
        // The m_77762_ call is made only when a battle with that id was actually present.
        if (battles.remove(battleId) != null) {
            m_77762_();
        }
    }

    /**
     * Unknown nation ids are ignored. The result is clamped to 0..200, e.g. morale 190 with delta
     * 25 becomes 200, and morale 10 with delta -30 becomes 0.
     */
    public void adjustArmyMorale(String nationId, int delta) {
        Nation nation = nations.get(nationId);
        if (nation == null) return;
        nation.armyMorale = Math.max(0, Math.min(200, nation.armyMorale + delta));
        m_77762_();
    }

    /**
     * Case-insensitive, so "Avalon" and "AVALON" count as the same name; createNation passes this
     * to NationNameGenerator as its name check.
     */
    public boolean nationNameExists(String name) {
        return nations.values().stream().anyMatch(n -> n.name.equalsIgnoreCase(name));
    }

    /**
     * Founds a single-village nation with a random UUID id and the village as capital. First it
     * detaches the village from any current nation, deleting that nation and its relations when
     * the village was its last member, so no empty nation is left behind.
     */
    public Nation createNation(String villageId) {
        // If already in a nation, remove from old state
        String oldNationId = villageNationMap.get(villageId);
        if (oldNationId != null) {
            Nation oldNation = nations.get(oldNationId);
            if (oldNation != null) {
                oldNation.memberVillageIds.remove(villageId);
                if (oldNation.memberVillageIds.isEmpty()) {
                    nations.remove(oldNationId);
                    removeRelationsFor(oldNationId);
                }
            }
        }
        String id = UUID.randomUUID().toString();
        // The name check runs after any emptied old nation has been removed, so that nation's name
        // no longer counts as taken.
        String name = NationNameGenerator.generate(this::nationNameExists);
        Nation nation = new Nation(id, name, villageId);
        nation.memberVillageIds.add(villageId);
        nations.put(id, nation);
        // Overwrites any previous mapping for the village.
        villageNationMap.put(villageId, id);
        m_77762_();
        return nation;
    }

    /**
     * Drops the village from its old nation's members, maps it to nationId and adds it to that
     * nation's members if the Nation exists. Unlike createNation and removeVillage, an old nation
     * left with no members is not deleted here.
     */
    public void assignVillageToNation(String villageId, String nationId) {
        // Remove from old nation
        String oldNationId = villageNationMap.get(villageId);
        if (oldNationId != null) {
            Nation oldNation = nations.get(oldNationId);
            if (oldNation != null) {
                oldNation.memberVillageIds.remove(villageId);
            }
        }
        villageNationMap.put(villageId, nationId);
        Nation nation = nations.get(nationId);
        if (nation != null) {
            nation.memberVillageIds.add(villageId);
        }
        m_77762_();
    }

    /**
     * Unmaps the village and removes it from its nation; a nation emptied this way is deleted with
     * all its relations. The m_77762_ call happens even when the village was not mapped.
     */
    public void removeVillage(String villageId) {
        String nationId = villageNationMap.remove(villageId);
        if (nationId != null) {
            Nation nation = nations.get(nationId);
            if (nation != null) {
                nation.memberVillageIds.remove(villageId);
                if (nation.memberVillageIds.isEmpty()) {
                    nations.remove(nationId);
                    removeRelationsFor(nationId);
                }
            }
        }
        m_77762_();
    }

    public void conquerVillage(String villageId, String conqueringNationId) {
        // The old nation id must be read before assignVillageToNation overwrites the mapping.
        // Taking a village from another nation puts the two nations AT_WAR; a village with no
        // prior nation, or one already held by the conqueror, changes no relation.
        String oldNationId = villageNationMap.get(villageId);
        assignVillageToNation(villageId, conqueringNationId);
        if (oldNationId != null && !oldNationId.equals(conqueringNationId)) {
            setRelation(conqueringNationId, oldNationId, NationRelation.AT_WAR);
        }
        m_77762_();
    }

    // ── Diplomatic Relationship Inheritance on Conquest ─────────────
    /**
     * When nation A conquers nation B, A inherits B's diplomatic relationships
     * with third-party nations.  For each nation C that B had a relation with,
     * A also gets that relation with C (if A doesn't already have a stronger one).
     * The relation between A and B is set to AT_WAR (stored in conquerVillage()).
     */
    public void inheritRelations(String sourceNationId, String targetNationId) {
        if (sourceNationId.equals(targetNationId)) return;
        // getRelationsFor returns a fresh map, so the setRelation calls inside the loop never
        // modify the collection being iterated.
        Map<String, NationRelation> sourceRelations = getRelationsFor(sourceNationId);
        for (var entry : sourceRelations.entrySet()) {
            String thirdNationId = entry.getKey();
            NationRelation newRel = entry.getValue();
            if (thirdNationId.equals(targetNationId)) continue; // skip the target itself
            NationRelation existing = getRelation(targetNationId, thirdNationId);
            // Inherit only if existing is NEUTRAL, or if new relation is more severe
            if (existing == NationRelation.NEUTRAL || relationSeverity(newRel) > relationSeverity(existing)) {
                // Example: target TRADING with C (-1) while source is COLD_WAR with C (2): 2 > -1,
                // so COLD_WAR replaces TRADING. Target AT_WAR with C is kept against source
                // TRADING. An existing NEUTRAL is replaced by whatever the source holds, even
                // TRADING.
                setRelation(targetNationId, thirdNationId, newRel);
            }
        }
        m_77762_();
    }

    /**
     * Orders relations from friendliest to most hostile; only the relative order matters, and
     * inheritRelations is its sole caller here.
     */
    private static int relationSeverity(NationRelation r) {
        return switch (r) {
            case TRADING -> -1;
            case MILITARY_ALLY -> 0;
            case NEUTRAL -> 1;
            case COLD_WAR -> 2;
            case AT_WAR -> 3;
        };
    }

    // ── Nation Dissolution ──────────────────────────────────────────
    public void dissolveNation(String nationId, Set<String> existingNationNames) {
        Nation nation = nations.get(nationId);
        if (nation == null) return;
        // Remove all village mappings
        Set<String> villagesCopy = new HashSet<>(nation.memberVillageIds);
        nations.remove(nationId);
        for (String villageId : villagesCopy) {
            villageNationMap.remove(villageId);
        }
        // Remove relations
        List<String> toRemove = new ArrayList<>();
        for (String key : relations.keySet()) {
            if (key.contains(nationId)) toRemove.add(key);
        }
        for (String k : toRemove) relations.remove(k);
        m_77762_();
    }

    // ── King Management ─────────────────────────────────────────

    /** Set a player as king of the nation. */
    public void setKingPlayer(String nationId, String playerUuid) {
        Nation n = nations.get(nationId);
        if (n == null) return;
        // Null is stored as an empty string, which isPlayerOwned and hasKing read as no king;
        // clearing the villager king keeps at most one of the two king fields set.
        n.kingPlayerUuid = playerUuid == null ? "" : playerUuid;
        n.kingVillagerUuid = ""; // clear villager king if any
        m_77762_();
    }

    /** Set a villager as king. */
    public void setKingVillager(String nationId, String villagerUuid) {
        Nation n = nations.get(nationId);
        if (n == null) return;
        // Same null-to-empty rule as setKingPlayer, so kingVillagerUuid is never null after this
        // call.
        n.kingVillagerUuid = villagerUuid == null ? "" : villagerUuid;
        n.kingPlayerUuid = ""; // clear player king
        m_77762_();
    }

    /** Clear king (nation non-monarchy). */
    public void clearKing(String nationId) {
        Nation n = nations.get(nationId);
        if (n == null) return;
        n.kingPlayerUuid = "";
        n.kingVillagerUuid = "";
        m_77762_();
    }

    // ── Nation Collapse (single village remaining) ──────────────
    public void checkAndHandleNationCollapse(String nationId, ServerLevel level) {
        Nation n = nations.get(nationId);
        if (n == null) return;
        if (n.memberVillageIds.size() <= 1) {
            // Single village remaining → no longer a nation, remove all nation data
            if (n.memberVillageIds.isEmpty()) {
                // No villages at all → remove nation completely
                nations.remove(nationId);
                // Remove relations
                List<String> toRemove = new ArrayList<>();
                for (String key : relations.keySet()) {
                    if (key.contains(nationId)) toRemove.add(key);
                }
                for (String k : toRemove) relations.remove(k);
                m_77762_();
                return;
            }
            // Remove remaining village too
            String remainingVillageId = n.memberVillageIds.iterator().next();
            villageNationMap.remove(remainingVillageId);
            nations.remove(nationId);
            // Remove relations
            List<String> toRemove = new ArrayList<>();
            for (String key : relations.keySet()) {
                if (key.contains(nationId)) toRemove.add(key);
            }
            for (String k : toRemove) relations.remove(k);
            m_77762_();
        }
    }

    // ── King Death Handling ─────────────────────────────────────
    public void handleKingDeath(String nationId, ServerLevel level) {
        // Only villager-led or kingless nations get a successor; a nation with a player king
        // returns at once. A nation down to one village goes to checkAndHandleNationCollapse
        // instead, which dissolves it.
        Nation n = nations.get(nationId);
        if (n == null) return;
        // Only applies if king was a villager (not a player)
        if (n.kingPlayerUuid != null && !n.kingPlayerUuid.isEmpty()) return;
        // If only one village remaining → nation collapse
        if (n.memberVillageIds.size() <= 1) {
            checkAndHandleNationCollapse(nationId, level);
            return;
        }
        // Collect all mayor uuids in the nation
        List<String> mayorCandidates = new ArrayList<>();
        // Candidates come from VillageData, one per member village whose record exists and has a
        // non-empty mayor id; villages without a record are skipped.
        VillageData vdata = VillageData.get(level);
        for (String villageId : n.memberVillageIds) {
            VillageData.Village v = vdata.getVillageById(villageId);
            if (v != null && v.mayorVillagerId != null && !v.mayorVillagerId.isEmpty()) {
                mayorCandidates.add(v.mayorVillagerId);
            }
        }
        if (mayorCandidates.isEmpty()) {
            // No mayors available → nation loses king
            n.kingVillagerUuid = "";
            n.kingPlayerUuid = "";
            m_77762_();
            return;
        }
        // Pick random mayor as new king
        int idx = 0;
        // With one candidate no draw is made and index 0 is used; with n > 1 candidates the index
        // is drawn through the level, bounded by n.
        if (mayorCandidates.size() > 1) {
            idx = level.m_213780_().m_188503_(mayorCandidates.size());
        }
        String chosenMayorUuid = mayorCandidates.get(idx);
        promoteMayorToKing(nationId, chosenMayorUuid, level);
    }

    /** Promote a mayor-villager to king. */
    public void promoteMayorToKing(String nationId, String mayorVillagerUuid, ServerLevel level) {
        Nation n = nations.get(nationId);
        if (n == null) return;
        n.kingVillagerUuid = mayorVillagerUuid == null ? "" : mayorVillagerUuid;
        n.kingPlayerUuid = "";
        m_77762_();
    }

    // ── Relations ───────────────────────────────────────────────
    public NationRelation getRelation(String nationIdA, String nationIdB) {
        // A nation's relation with itself is always NEUTRAL, and an unrecorded pair also reads as
        // NEUTRAL.
        if (nationIdA.equals(nationIdB)) return NationRelation.NEUTRAL;
        return relations.getOrDefault(relationKey(nationIdA, nationIdB), NationRelation.NEUTRAL);
    }

    public void setRelation(String nationIdA, String nationIdB, NationRelation relation) {
        // Equal ids are ignored, so self-relations are never stored; argument order does not
        // matter because the key is sorted.
        if (nationIdA.equals(nationIdB)) return;
        relations.put(relationKey(nationIdA, nationIdB), relation);
        m_77762_();
    }

    /**
     * Builds a new map from the other nation's id to the relation by splitting each key on ':' and
     * matching either half, so its cost grows with all stored relations. For key "a:b" and
     * nationId "b", the result gains entry "a".
     */
    public Map<String, NationRelation> getRelationsFor(String nationId) {
        Map<String, NationRelation> result = new HashMap<>();
        for (var entry : relations.entrySet()) {
            String[] parts = entry.getKey().split(":");
            if (parts[0].equals(nationId)) {
                result.put(parts[1], entry.getValue());
            } else if (parts[1].equals(nationId)) {
                result.put(parts[0], entry.getValue());
            }
        }
        return result;
    }

    // ── Helpers ─────────────────────────────────────────────────
    private static String relationKey(String a, String b) {
        // Lexicographic ordering makes the key independent of argument order: ("n2","n1") and
        // ("n1","n2") both give "n1:n2". Ids from createNation are UUID strings, which contain no
        // ':', so splitting such a key yields both ids.
        return a.compareTo(b) <= 0 ? a + ":" + b : b + ":" + a;
    }

    /**
     * Matches each half of the key exactly, unlike the substring test in dissolveNation and
     * checkAndHandleNationCollapse; keys are collected first because removing from the map while
     * iterating its key set would fail.
     */
    private void removeRelationsFor(String nationId) {
        List<String> toRemove = new ArrayList<>();
        for (String key : relations.keySet()) {
            String[] parts = key.split(":");
            if (parts.length == 2 && (parts[0].equals(nationId) || parts[1].equals(nationId))) {
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            relations.remove(key);
        }
    }

    private static String battleKey(String a, String b) {
        // Same sorted pairing as relationKey but joined with '|', so battle ids and relation keys
        // use distinct formats.
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    // ── Serialization ───────────────────────────────────────────
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes each nation as a compound with its members as a string list, the village map and
        // relations as string entries keyed by village id and relation key, the clamped time
        // factor, the debug log, and every battle including completed ones; load reads back the
        // same keys.
        ListTag nationList = new ListTag();
        for (Nation nation : nations.values()) {
            CompoundTag nt = new CompoundTag();
            nt.m_128359_("Id", nation.id);
            nt.m_128359_("Name", nation.name);
            nt.m_128359_("CapitalVillageId", nation.capitalVillageId);
            nt.m_128359_("KingPlayerUuid", nation.kingPlayerUuid);
            nt.m_128359_("KingVillagerUuid", nation.kingVillagerUuid);
            // Enum fields are saved by constant name, so renaming a CapitalOrderType,
            // NationRelation or BattleState constant makes load fall back to its default for older
            // saves.
            nt.m_128359_("Order", nation.order.name());
            nt.m_128405_("ArmyMorale", nation.armyMorale);
            ListTag memberList = new ListTag();
            for (String villageId : nation.memberVillageIds) {
                memberList.add(StringTag.m_129297_(villageId));
            }
            nt.m_128365_("Members", memberList);
            nationList.add(nt);
        }
        tag.m_128365_("Nations", nationList);

        CompoundTag villageMap = new CompoundTag();
        for (var entry : villageNationMap.entrySet()) {
            villageMap.m_128359_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("VillageNationMap", villageMap);

        CompoundTag relationMap = new CompoundTag();
        for (var entry : relations.entrySet()) {
            relationMap.m_128359_(entry.getKey(), entry.getValue().name());
        }
        tag.m_128365_("Relations", relationMap);
        // Saves the clamped value, so load always sees at least 1.
        tag.m_128405_("TimeShrinkFactor", getTimeShrinkFactor());

        ListTag debugList = new ListTag();
        for (String entry : debugLog) {
            debugList.add(StringTag.m_129297_(entry));
        }
        tag.m_128365_("DebugLog", debugList);

        ListTag battleList = new ListTag();
        for (Battle battle : battles.values()) {
            CompoundTag bt = new CompoundTag();
            bt.m_128359_("Id", battle.id);
            bt.m_128359_("VillageA", battle.villageAId);
            bt.m_128359_("VillageB", battle.villageBId);
            putBlockPos(bt, "BattlePoint", battle.battlePoint);
            putBlockPos(bt, "RetreatA", battle.retreatPointA);
            putBlockPos(bt, "RetreatB", battle.retreatPointB);
            bt.m_128359_("StateA", battle.stateA.name());
            bt.m_128359_("StateB", battle.stateB.name());
            bt.m_128379_("PursuitA", battle.pursuitByA);
            bt.m_128379_("PursuitB", battle.pursuitByB);
            bt.m_128379_("Complete", battle.complete);
            bt.m_128356_("Created", battle.createdGameTime);
            bt.m_128356_("Completed", battle.completedGameTime);
            battleList.add(bt);
        }
        tag.m_128365_("Battles", battleList);
        return tag;
    }

    public static NationData load(CompoundTag tag) {
        // Fills the maps directly instead of through the mutators, so no m_77762_ call happens
        // while loading and the two membership records are taken as saved, not cross-checked.
        NationData data = new NationData();
        // 10 = compound tag, 8 = string tag, 3 = int tag
        ListTag nationList = tag.m_128437_("Nations", 10);
        for (int i = 0; i < nationList.size(); i++) {
            CompoundTag nt = nationList.m_128728_(i);
            Nation nation = new Nation(
                    nt.m_128461_("Id"),
                    nt.m_128461_("Name"),
                    nt.m_128461_("CapitalVillageId")
            );
            nation.kingPlayerUuid = nt.m_128461_("KingPlayerUuid");
            nation.kingVillagerUuid = nt.m_128461_("KingVillagerUuid");
            // A missing or non-int ArmyMorale yields 100; a stored 250 is clamped to 200.
            nation.armyMorale = nt.m_128425_("ArmyMorale", 3)
                    ? Math.max(0, Math.min(200, nt.m_128451_("ArmyMorale")))
                    : 100;
            // An Order name that matches no constant makes valueOf throw IllegalArgumentException,
            // and the nation falls back to DEFENSIVE.
            try {
                nation.order = CapitalOrderType.valueOf(nt.m_128461_("Order"));
            } catch (IllegalArgumentException e) {
                nation.order = CapitalOrderType.DEFENSIVE;
            }
            ListTag memberList = nt.m_128437_("Members", 8);
            for (int j = 0; j < memberList.size(); j++) {
                nation.memberVillageIds.add(memberList.m_128778_(j));
            }
            data.nations.put(nation.id, nation);
        }

        CompoundTag villageMap = tag.m_128469_("VillageNationMap");
        for (String villageId : villageMap.m_128431_()) {
            data.villageNationMap.put(villageId, villageMap.m_128461_(villageId));
        }

        CompoundTag relationMap = tag.m_128469_("Relations");
        // Relation names that match no constant become NEUTRAL rather than failing the whole load;
        // the key is kept as stored.
        for (String key : relationMap.m_128431_()) {
            try {
                data.relations.put(key, NationRelation.valueOf(relationMap.m_128461_(key)));
            } catch (IllegalArgumentException e) {
                data.relations.put(key, NationRelation.NEUTRAL);
            }
        }
        // Missing yields 1; stored values below 1 are raised to 1.
        data.timeShrinkFactor = tag.m_128425_("TimeShrinkFactor", 3)
                ? Math.max(DEFAULT_TIME_SHRINK_FACTOR, tag.m_128451_("TimeShrinkFactor"))
                : DEFAULT_TIME_SHRINK_FACTOR;

        // Read back without trimming; it stays within the cap because addDebugLog is the only
        // place that appends to the private list and m_7176_ writes only what it kept.
        ListTag debugList = tag.m_128437_("DebugLog", 8);
        for (int i = 0; i < debugList.size(); i++) {
            data.debugLog.add(debugList.m_128778_(i));
        }

        ListTag battleList = tag.m_128437_("Battles", 10);
        for (int i = 0; i < battleList.size(); i++) {
            CompoundTag bt = battleList.m_128728_(i);
            Battle battle = new Battle(
                    bt.m_128461_("Id"),
                    bt.m_128461_("VillageA"),
                    bt.m_128461_("VillageB"),
                    getBlockPos(bt, "BattlePoint"),
                    getBlockPos(bt, "RetreatA"),
                    getBlockPos(bt, "RetreatB"),
                    bt.m_128454_("Created")
            );
            // Unknown state names fall back to ACTIVE through readBattleState.
            battle.stateA = readBattleState(bt.m_128461_("StateA"));
            battle.stateB = readBattleState(bt.m_128461_("StateB"));
            battle.pursuitByA = bt.m_128471_("PursuitA");
            battle.pursuitByB = bt.m_128471_("PursuitB");
            battle.complete = bt.m_128471_("Complete");
            battle.completedGameTime = bt.m_128454_("Completed");
            data.battles.put(battle.id, battle);
        }
        return data;
    }

    /**
     * Stores the three coordinates as ints under X, Y and Z in a nested compound under key;
     * getBlockPos reads the same three names back.
     */
    private static void putBlockPos(CompoundTag tag, String key, BlockPos pos) {
        CompoundTag pt = new CompoundTag();
        pt.m_128405_("X", pos.m_123341_());
        pt.m_128405_("Y", pos.m_123342_());
        pt.m_128405_("Z", pos.m_123343_());
        tag.m_128365_(key, pt);
    }

    private static BlockPos getBlockPos(CompoundTag tag, String key) {
        CompoundTag pt = tag.m_128469_(key);
        return new BlockPos(pt.m_128451_("X"), pt.m_128451_("Y"), pt.m_128451_("Z"));
    }

    /**
     * Any name that is not a BattleState constant, including an empty one, yields ACTIVE.
     */
    private static BattleState readBattleState(String value) {
        try {
            return BattleState.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return BattleState.ACTIVE;
        }
    }

    /**
     * Per-side battle state; each Battle keeps one for side A and one for side B.
     */
    public enum BattleState {
        ACTIVE,
        RETREATING,
        ROUTED
    }

    /**
     * One fight between two villages at a battle point, with a retreat point per side. The
     * side-specific accessors treat any id other than villageAId as side B, so they should only
     * receive ids for which involves returns true.
     */
    public static class Battle {
        public final String id;
        public final String villageAId;
        public final String villageBId;
        public final BlockPos battlePoint;
        public final BlockPos retreatPointA;
        public final BlockPos retreatPointB;
        public final long createdGameTime;
        public BattleState stateA = BattleState.ACTIVE;
        public BattleState stateB = BattleState.ACTIVE;
        public boolean pursuitByA;
        public boolean pursuitByB;
        /**
         * Once true, getActiveBattleForVillage skips this battle and createBattle may replace it
         * with a new one for the same pair.
         */
        public boolean complete;
        public long completedGameTime;

        public Battle(String id, String villageAId, String villageBId, BlockPos battlePoint,
                      BlockPos retreatPointA, BlockPos retreatPointB, long createdGameTime) {
            this.id = id;
            this.villageAId = villageAId;
            this.villageBId = villageBId;
            this.battlePoint = battlePoint.m_7949_();
            this.retreatPointA = retreatPointA.m_7949_();
            this.retreatPointB = retreatPointB.m_7949_();
            this.createdGameTime = createdGameTime;
        }

        public boolean involves(String villageId) {
            return villageAId.equals(villageId) || villageBId.equals(villageId);
        }

        public boolean isSideA(String villageId) {
            return villageAId.equals(villageId);
        }

        /**
         * For an id that is on neither side this returns villageAId, since such an id is treated
         * as side B.
         */
        public String enemyVillageId(String villageId) {
            return isSideA(villageId) ? villageBId : villageAId;
        }

        public BattleState stateFor(String villageId) {
            return isSideA(villageId) ? stateA : stateB;
        }

        public void setStateFor(String villageId, BattleState state) {
            if (isSideA(villageId)) {
                stateA = state;
            } else {
                stateB = state;
            }
        }

        public BlockPos retreatPointFor(String villageId) {
            return isSideA(villageId) ? retreatPointA : retreatPointB;
        }

        public BlockPos enemyRetreatPointFor(String villageId) {
            return isSideA(villageId) ? retreatPointB : retreatPointA;
        }

        public boolean isPursuing(String villageId) {
            return isSideA(villageId) ? pursuitByA : pursuitByB;
        }

        public void setPursuing(String villageId, boolean pursuing) {
            if (isSideA(villageId)) {
                pursuitByA = pursuing;
            } else {
                pursuitByB = pursuing;
            }
        }
    }

    /**
     * Nation record; memberVillageIds must stay in step with NationData's village map, which the
     * NationData mutators maintain.
     */
    public static class Nation {
        public final String id;
        public String name;
        public String capitalVillageId;
        public final Set<String> memberVillageIds = new HashSet<>();
        /**
         * An empty string means no king of that kind; the NationData setters store "" instead of
         * null so isPlayerOwned and hasKing can call isEmpty directly.
         */
        public String kingPlayerUuid = "";
        public String kingVillagerUuid = "";
        public CapitalOrderType order = CapitalOrderType.DEFENSIVE;
        /**
         * Default 100 for new nations and for saves without a morale value; kept within 0..200 by
         * adjustArmyMorale and load.
         */
        public int armyMorale = 100;

        public Nation(String id, String name, String capitalVillageId) {
            this.id = id;
            this.name = name;
            this.capitalVillageId = capitalVillageId;
        }

        public boolean isPlayerOwned() {
            return !kingPlayerUuid.isEmpty();
        }

        public boolean hasKing() {
            return !kingPlayerUuid.isEmpty() || !kingVillagerUuid.isEmpty();
        }

        /**
         * capitalVillageId is set by createNation or load, and no NationData method changes it
         * afterwards.
         */
        public boolean isCapital(String villageId) {
            return capitalVillageId.equals(villageId);
        }
    }
}
