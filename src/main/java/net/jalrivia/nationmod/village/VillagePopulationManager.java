/*
 * Tracks which villagers belong to a village through persistent-data tags, gives them stored
 * names, elects mayors and fits king, mayor and general helmets. refreshVillage is the census
 * pass: it scans living villagers around the bell, adopts those with no home, builds name-sorted
 * census entries, elects a mayor for a village that is not player-owned and has none, and stores
 * population and the bed-count cap in VillageData. The daily methods for income, happiness, unrest
 * and tax each read the village's stored fields and write results back through VillageData
 * setters. Income passes iron work on to VillageProductionQueue. Each helmet carries a role string
 * in its tag, and removeRoleHelmet relies on that string to strip only helmets fitted here.
 */
package net.jalrivia.nationmod.village;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class VillagePopulationManager {
    /**
     * Holds the home village id in a villager's persistent data; an empty value marks a villager
     * with no home, which refreshVillage and assignVillagerToVillageIfWild then adopt.
     */
    public static final String HOME_VILLAGE_ID_TAG = "NationModHomeVillageId";

    private static final String VILLAGER_FROM_TAG = "NationModVillagerFrom";
    private static final String VILLAGER_NAME_TAG = "NationModVillagerName";
    /**
     * Flag set by markVillagerAsMayor and read by preventMayorJobAcquisition and revokeKingHelmet;
     * it is kept apart from village.mayorVillagerId, so both must be changed together.
     */
    public static final String IS_MAYOR_TAG = "NationModIsMayor";
    /**
     * Stored on the helmet stack itself, with the value "king", "mayor" or "general".
     */
    private static final String ROLE_HELMET_TAG = "NationModRoleHelmet";

    /**
     * getOrCreateVillagerName picks from this array by UUID hash, and some entries repeat, so two
     * villagers can share a name. The pick is saved on first use, so changing the array only
     * affects villagers not yet named.
     */
    private static final String[] VILLAGER_NAMES = {
            "Aldo", "Brin", "Corin", "Daro", "Elin", "Fenn", "Garo", "Harn", "Ivor", "Jaro",
            "Keln", "Liro", "Marn", "Niro", "Orin", "Parn", "Quen", "Rilo", "Sarn", "Tiro",
            "Ulan", "Varn", "Wiro", "Xarn", "Yorin", "Zaro", "Beln", "Ciro", "Dren", "Evar",
            "Firo", "Geln", "Huro", "Ilen", "Jarn", "Kiro", "Larn", "Miro", "Narn", "Orel",
            "Piro", "Qarn", "Rilo", "Siro", "Teln", "Urel", "Viro", "Weln", "Xiro", "Yeln",
            "Ziro", "Aven", "Boro", "Celn", "Diro", "Eron", "Feln", "Goro", "Heln", "Iro",
            "Jeln", "Koro", "Leln", "Moro", "Neln", "Oro", "Peln", "Qoro", "Reln", "Soro",
            "Teln", "Uro", "Veln", "Woro", "Xeln", "Yoro", "Zeln", "Arlo", "Berlo", "Cerlo",
            "Derlo", "Erlo", "Ferlo", "Gerlo", "Herlo", "Irlo", "Jerlo", "Kerlo", "Lerlo",
            "Merlo", "Nerlo", "Orlo", "Perlo", "Qerlo", "Rerlo", "Serlo", "Terlo", "Uerlo",
            "Verlo", "Werlo", "Xerlo", "Yerlo", "Zerlo", "Alric", "Balric", "Calric", "Dalric",
            "Elric", "Falric", "Galric"
    };

    /**
     * Result of refreshVillage; censusEntries is sorted by name, and population counts only
     * members of this village.
     */
    public static class VillageSnapshot {
        public final int population;
        public final int populationCap;
        public final List<VillageCensusEntry> censusEntries;

        public VillageSnapshot(int population, int populationCap, List<VillageCensusEntry> censusEntries) {
            this.population = population;
            this.populationCap = populationCap;
            this.censusEntries = censusEntries;
        }
    }

    /**
     * Callers get the snapshot, and VillageData also receives population and cap, so the stored
     * values match the last census.
     */
    public static VillageSnapshot refreshVillage(ServerLevel level, VillageData villageData, VillageData.Village village) {
        AABB area = VillageHomeland.createArea(level, village.bellPos);

        List<Villager> villagers = level.m_6443_(Villager.class, area, LivingEntity::m_6084_);
        List<VillageCensusEntry> entries = new ArrayList<>();
        List<Villager> memberVillagers = new ArrayList<>();
        int population = 0;
        // The king's helmet wins over the mayor's and the general's.
        NationData.Nation nation = NationData.get(level).getNationByVillage(village.id);
        String kingVillagerId = nation == null ? "" : nation.kingVillagerUuid;

        for (Villager villager : villagers) {
            // Clearing homes that point to destroyed villages first lets such villagers fall into
            // the empty-home branch below and be adopted by this village.
            clearDestroyedHomelandIfNeeded(villager, villageData);

            CompoundTag data = villager.getPersistentData();
            String homeVillageId = data.m_128461_(HOME_VILLAGE_ID_TAG);

            if (homeVillageId.isEmpty()) {
                assignVillagerToVillage(villager, village);
                homeVillageId = village.id;
            }

            // Villagers that live in the area but belong to another village are not counted and
            // get no entry.
            if (!homeVillageId.equals(village.id)) {
                continue;
            }

            population++;
            memberVillagers.add(villager);

            String villagerName = ensureVillagerHasVisibleName(villager);
            boolean mayor = villager.m_20148_().toString().equals(village.mayorVillagerId);

            boolean general = !village.generalVillagerId.isEmpty()
                    && villager.m_20148_().toString().equals(village.generalVillagerId);

            // Apply helmets for mayor/general
            boolean guard = villager instanceof NationGuardEntity || villager.getPersistentData().m_128471_("NationModIsGuard");
            // Helmet precedence is king, then mayor, then general, while the title below ranks
            // mayor, general, guard, then profession; a king who is also mayor wears the king
            // helmet but is listed as "Mayor".
            if (villager.m_20148_().toString().equals(kingVillagerId)) {
                applyRoleHelmet(villager, Items.f_42476_, "king");
            } else if (mayor) {
                applyRoleHelmet(villager, Items.f_42407_, "mayor");
            } else if (general) {
                applyRoleHelmet(villager, Items.f_42468_, "general");
            }

            String jobTitle = mayor ? "Mayor" :
                    general ? "General" :
                            guard ? "Guard" :
                                    getProfessionName(villager);

            entries.add(new VillageCensusEntry(villagerName, jobTitle, mayor));
        }

        // Mayor assignment for village-owned
        if (!village.isPlayerOwned() && village.mayorVillagerId.isEmpty() && !memberVillagers.isEmpty()) {
            // Guards are never elected.
            assignNewMayor(level, villageData, village,
                    memberVillagers.stream().filter(v -> !(v instanceof NationGuardEntity)).toList());
            // The first pass ran before any mayor existed, so entries are rebuilt with the same
            // rules to give the new mayor the "Mayor" title and helmet. If every member is a
            // guard, no mayor is set and the rebuild yields the same list.
            entries.clear();
            for (Villager villager : memberVillagers) {
                String villagerName = ensureVillagerHasVisibleName(villager);
                boolean mayor = villager.m_20148_().toString().equals(village.mayorVillagerId);
                boolean general = !village.generalVillagerId.isEmpty()
                        && villager.m_20148_().toString().equals(village.generalVillagerId);
                boolean guard = villager instanceof NationGuardEntity || villager.getPersistentData().m_128471_("NationModIsGuard");
                if (villager.m_20148_().toString().equals(kingVillagerId)) {
                    applyRoleHelmet(villager, Items.f_42476_, "king");
                } else if (mayor) {
                    applyRoleHelmet(villager, Items.f_42407_, "mayor");
                } else if (general) {
                    applyRoleHelmet(villager, Items.f_42468_, "general");
                }
                String jobTitle = mayor ? "Mayor" :
                        general ? "General" :
                                guard ? "Guard" :
                                        getProfessionName(villager);
                entries.add(new VillageCensusEntry(villagerName, jobTitle, mayor));
            }
        }

        // Duplicate names are kept; the sort only orders them.
        entries.sort(Comparator.comparing(entry -> entry.name));
        // The cap is the bed count near the bell; nothing here stops population from exceeding it.
        int populationCap = VillageHomeland.countBeds(level, village.bellPos);
        villageData.setVillagePopulationData(village, population, populationCap);

        return new VillageSnapshot(population, populationCap, entries);
    }

    public static void assignNewMayor(
            ServerLevel level,
            VillageData villageData,
            VillageData.Village village,
            List<Villager> members
    ) {
        if (members.isEmpty()) {
            return;
        }

        // The index comes from the level value m_46467_ modulo the member count, e.g. a value of
        // 24005 with 4 members gives 24005 % 4 = 1, the second member.
        Villager mayor = members.get((int) (Math.abs(level.m_46467_()) % members.size()));
        // The id goes into VillageData first, then the villager gets its flag, helmet and name.
        villageData.setMayorVillagerId(village, mayor.m_20148_().toString());
        markVillagerAsMayor(mayor, true);
        ensureVillagerHasVisibleName(mayor);
    }

    /**
     * Mark or unmark a villager as mayor.
     * When marking as mayor, strips them from any professional role.
     */
    public static void markVillagerAsMayor(Villager villager, boolean mayor) {
        // Unmarking only drops the flag and a helmet tagged "mayor", so a king or general helmet
        // stays.
        CompoundTag data = villager.getPersistentData();
        if (!mayor) {
            data.m_128473_(IS_MAYOR_TAG);
            removeRoleHelmet(villager, "mayor");
            return;
        }

        data.m_128379_(IS_MAYOR_TAG, true);

        // Strip professional role
        VillagerProfession current = villager.m_7141_().m_35571_();
        // Any profession other than the two compared constants is reset to f_35585_ and the
        // f_26360_ brain memory is erased, so the mayor holds no job.
        if (current != VillagerProfession.f_35585_ && current != VillagerProfession.f_35596_) {
            villager.m_34375_(villager.m_7141_().m_35565_(VillagerProfession.f_35585_));
            villager.m_6274_().m_21936_(MemoryModuleType.f_26360_);
        }

        // Apply mayor helmet
        applyRoleHelmet(villager, Items.f_42407_, "mayor");
    }

    /**
     * Prevent a villager who is already mayor from accepting professional work.
     */
    public static boolean preventMayorJobAcquisition(Villager villager) {
        // Returns true for every mayor, whether or not a reset was needed; non-mayors are left
        // untouched and get false.
        if (!villager.getPersistentData().m_128471_(IS_MAYOR_TAG)) {
            return false;
        }
        // Force back to no profession
        VillagerProfession current = villager.m_7141_().m_35571_();
        if (current != VillagerProfession.f_35585_ && current != VillagerProfession.f_35596_) {
            villager.m_34375_(villager.m_7141_().m_35565_(VillagerProfession.f_35585_));
            villager.m_6274_().m_21936_(MemoryModuleType.f_26360_);
        }
        return true;
    }

    /**
     * Handle mayor death — clear mayor state and, if there is a killer, set them as new owner.
     */
    public static void handleMayorDeath(ServerLevel level, VillageData villageData, VillageData.Village village, String killerUuid, String killerName) {
        // Only the id is cleared, not the dead villager's flag; the empty id lets refreshVillage
        // elect again on a later pass while the village is not player-owned. The owner is set only
        // when a killer UUID is given.
        villageData.setMayorVillagerId(village, "");
        if (!killerUuid.isEmpty()) {
            villageData.setOwner(village, killerUuid, killerName);
        }
    }

    /**
     * Apply the king helmet to the villager with the given UUID.
     */
    public static void applyKingHelmetByUuid(ServerLevel level, String villagerUuid) {
        if (villagerUuid == null || villagerUuid.isEmpty()) {
            return;
        }
        try {
            // Malformed UUID strings are caught and ignored, and an entity found under the UUID is
            // used only if it is a Villager.
            UUID uuid = UUID.fromString(villagerUuid);
            if (level.m_8791_(uuid) instanceof Villager villager) {
                applyRoleHelmet(villager, Items.f_42476_, "king");
            }
        } catch (IllegalArgumentException e) {
            // Invalid UUID
        }
    }

    /**
     * Revoke the king helmet and restore the mayor helmet if the villager is still mayor.
     */
    public static void revokeKingHelmet(ServerLevel level, String villagerUuid, VillageData villageData) {
        if (villagerUuid == null || villagerUuid.isEmpty()) {
            return;
        }
        try {
            UUID uuid = UUID.fromString(villagerUuid);
            if (level.m_8791_(uuid) instanceof Villager villager) {
                // Only a helmet tagged "king" is removed; the mayor helmet is restored from
                // IS_MAYOR_TAG, not from village.mayorVillagerId.
                removeRoleHelmet(villager, "king");
                // Re-apply mayor helmet if still mayor
                boolean isMayor = villager.getPersistentData().m_128471_(IS_MAYOR_TAG);
                if (isMayor) {
                    applyRoleHelmet(villager, Items.f_42407_, "mayor");
                }
            }
        } catch (IllegalArgumentException e) {
            // Invalid UUID
        }
    }

    /**
     * Promote a villager to general — apply the general helmet.
     */
    public static void promoteToGeneral(Villager villager) {
        // Remove mayor flag if they were somehow mayor
        villager.getPersistentData().m_128473_(IS_MAYOR_TAG);
        // The general helmet replaces whatever is on the head, including a mayor helmet.
        applyRoleHelmet(villager, Items.f_42468_, "general");
        ensureVillagerHasVisibleName(villager);
    }

    /**
     * Remove the general helmet.
     */
    public static void demoteGeneral(Villager villager) {
        // Only a helmet tagged "general" is taken off.
        removeRoleHelmet(villager, "general");
    }

    /**
     * Process daily income — emerald payouts and iron production queue.
     */
    public static void processDailyIncome(ServerLevel level, VillageData vd, VillageData.Village village) {
        // Only villagers already tagged with this village earn income here; wild villagers are not
        // adopted by this pass.
        AABB area = VillageHomeland.createArea(level, village.bellPos);
        List<Villager> villagers = level.m_6443_(Villager.class, area, LivingEntity::m_6084_);

        List<VillageProductionQueue.Request> productionRequests = new ArrayList<>();

        for (Villager villager : villagers) {
            CompoundTag data = villager.getPersistentData();
            String villId = data.m_128461_(HOME_VILLAGE_ID_TAG);
            if (!villId.equals(village.id)) {
                continue;
            }

            VillagerProfession profession = villager.m_7141_().m_35571_();
            int professionLevel = villager.m_7141_().m_35576_();

            // Emeralds equal the profession level, e.g. a level 3 armorer adds 3 emeralds; a
            // toolsmith queues three requests.
            if (profession == VillagerProfession.f_35586_) {
                // Armorer — 1 emerald per level, produces helmet
                addEmeralds(village.storage, professionLevel);
                productionRequests.add(VillageProductionQueue.Request.HELMET);
            } else if (profession == VillagerProfession.f_35599_) {
                // Weaponsmith — 1 emerald per level, produces sword
                addEmeralds(village.storage, professionLevel);
                productionRequests.add(VillageProductionQueue.Request.SWORD);
            } else if (profession == VillagerProfession.f_35598_) {
                // Toolsmith — 1 emerald per level, produces tools
                addEmeralds(village.storage, professionLevel);
                productionRequests.add(VillageProductionQueue.Request.SHOVEL);
                productionRequests.add(VillageProductionQueue.Request.HOE);
                productionRequests.add(VillageProductionQueue.Request.PICKAXE);
            }
        }

        // Process iron production queue
        VillageProductionQueue.process(village.storage, productionRequests);
        vd.m_77762_();
    }

    /**
     * Process daily happiness changes based on tax rate.
     */
    public static void processDailyHappiness(VillageData vd, VillageData.Village village) {
        int taxRate = village.taxRate;
        int moodChange = 0;
        // Bands: below 25 gives +10, 25 to 49 gives +5, exactly 50 gives 0, 51 to 74 gives -5, 75
        // and up gives -10; e.g. rate 60 and mood 30 asks setMood for 25.
        if (taxRate < 25) moodChange = 10;
        else if (taxRate < 50) moodChange = 5;
        else if (taxRate == 50) moodChange = 0;
        else if (taxRate < 75) moodChange = -5;
        else moodChange = -10;
        vd.setMood(village, village.mood + moodChange);
    }

    /**
     * Unrest score 0 to 5 follows mood once a day: the Unrest band (mood below 10) raises it by 1,
     * mood 40 and up lowers it by 1, and the Unstable band in between holds it.
     */
    public static void processDailyUnrest(VillageData vd, VillageData.Village village) {
        // For example, mood 5 with score 2 asks for 3, and mood 50 with score 2 asks for 1.
        if (village.mood < 10) vd.setUnrestScore(village, village.unrestScore + 1);
        else if (village.mood >= 40) vd.setUnrestScore(village, village.unrestScore - 1);
    }

    /**
     * Process mayor tax adjustment (for village-owned settlements).
     */
    public static void processMayorTaxAdjustment(NationData nd, VillageData vd, VillageData.Village village) {
        // Only village-owned settlements adjust their own rate; player-set rates are left as they
        // are, and a nation's king sets the taxes of its villages itself.
        NationData.Nation nation = nd.getNationByVillage(village.id);
        if (village.isPlayerOwned() || (nation != null && nation.hasKing())) {
            return;
        }
        int mood = village.mood;
        int currentRate = village.taxRate;
        int newRate = currentRate;
        // Mood below 40 lowers the rate by 5, above 75 raises it by 5, and 40 to 75 keeps it; e.g.
        // mood 80 at rate 30 asks for 35. setTaxRate is called even when the rate is unchanged.
        if (mood < 40) {
            newRate = currentRate - 5;
        } else if (mood > 75) {
            newRate = currentRate + 5;
        }
        vd.setTaxRate(village, newRate);
    }

    /**
     * Apply a role-specific helmet to a villager/entity.
     * This replaces any existing helmet.
     */
    public static void applyRoleHelmet(LivingEntity entity, Item helmetItem, String role) {
        // Check if already has the same role helmet
        ItemStack current = entity.m_6844_(EquipmentSlot.HEAD);
        // Skipping a helmet of the same role means repeated census passes do not replace the stack
        // each time.
        if (!current.m_41619_() && current.m_41782_()) {
            CompoundTag tag = current.m_41783_();
            if (role.equals(tag.m_128461_(ROLE_HELMET_TAG))) {
                return; // already has it, skip
            }
        }

        ItemStack helmet = new ItemStack(helmetItem);
        CompoundTag tag = helmet.m_41784_();
        // The stack is marked "Unbreakable" and tagged with its role, which removeRoleHelmet later
        // matches.
        tag.m_128379_("Unbreakable", true);
        tag.m_128359_(ROLE_HELMET_TAG, role);
        entity.m_8061_(EquipmentSlot.HEAD, helmet);
        // Disable helmet drop on death
        if (entity instanceof Villager v) {
            // The drop chance is set to zero only for villagers; other entities keep their own
            // setting.
            v.m_21409_(EquipmentSlot.HEAD, 0.0f);
        }
    }

    /**
     * Remove a role helmet from an entity if it matches the given role.
     * Only removes helmets applied by our system (tagged with NationModRoleHelmet).
     */
    public static void removeRoleHelmet(LivingEntity entity, String role) {
        // Empty heads, untagged helmets and helmets of another role are all left as they are.
        ItemStack current = entity.m_6844_(EquipmentSlot.HEAD);
        if (current.m_41619_()) {
            return;
        }
        if (!current.m_41782_()) {
            return;
        }
        CompoundTag tag = current.m_41783_();
        if (role.equals(tag.m_128461_(ROLE_HELMET_TAG))) {
            entity.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        }
    }

    /**
     * Returns true only when the villager was adopted; in both cases it ensures a visible name.
     */
    public static boolean assignVillagerToVillageIfWild(
            Villager villager,
            VillageData villageData,
            VillageData.Village village
    ) {
        clearDestroyedHomelandIfNeeded(villager, villageData);

        CompoundTag data = villager.getPersistentData();
        String homeVillageId = data.m_128461_(HOME_VILLAGE_ID_TAG);

        if (homeVillageId.isEmpty()) {
            assignVillagerToVillage(villager, village);
            ensureVillagerHasVisibleName(villager);
            return true;
        }

        ensureVillagerHasVisibleName(villager);
        return false;
    }

    public static void clearVillageHomelandFromLoadedVillagers(ServerLevel level, VillageData.Village village) {
        // The homeland area is widened with m_82400_(32.0) so villagers just outside the area are
        // released too.
        AABB area = VillageHomeland.createArea(level, village.bellPos)
                .m_82400_(32.0);

        List<Villager> villagers = level.m_6443_(Villager.class, area, LivingEntity::m_6084_);

        for (Villager villager : villagers) {
            // clearVillageHomeland changes only villagers whose home is this village id.
            clearVillageHomeland(villager, village.id);
        }
    }

    public static void clearDestroyedHomelandIfNeeded(Villager villager, VillageData villageData) {
        CompoundTag data = villager.getPersistentData();
        String homeVillageId = data.m_128461_(HOME_VILLAGE_ID_TAG);

        // Villagers with no home, or whose village is not destroyed, are left unchanged.
        if (!homeVillageId.isEmpty() && villageData.isDestroyedVillageId(homeVillageId)) {
            clearVillageHomeland(villager, homeVillageId);
        }
    }

    public static String ensureVillagerHasVisibleName(Villager villager) {
        String villagerName = getOrCreateVillagerName(villager);
        // Guards keep a guard-style name from their own methods, with the NationModIsGeneral flag
        // choosing the general format; the stored base name is returned either way.
        if (villager instanceof NationGuardEntity guard) {
            boolean isGeneral = guard.getPersistentData().m_128471_("NationModIsGeneral");
            if (isGeneral) {
                guard.applyGeneralName(guard.getGuardNationName(), villagerName);
            } else {
                guard.applyGuardName(guard.getGuardNationName(), villagerName, guard.getGuardGeneralName());
            }
            return villagerName;
        }
        villager.m_6593_(Component.m_237113_(villagerName));
        villager.m_20340_(true);
        return villagerName;
    }

    public static void setVillagerName(Villager villager, String name) {
        // Null or empty names are ignored. Guards only get the stored tag, and their shown name
        // follows on the next ensureVillagerHasVisibleName call.
        if (name == null || name.isEmpty()) {
            return;
        }

        villager.getPersistentData().m_128359_(VILLAGER_NAME_TAG, name);
        if (!(villager instanceof NationGuardEntity)) {
            villager.m_6593_(Component.m_237113_(name));
            villager.m_20340_(true);
        }
    }

    private static void assignVillagerToVillage(Villager villager, VillageData.Village village) {
        CompoundTag data = villager.getPersistentData();
        data.m_128359_(HOME_VILLAGE_ID_TAG, village.id);
        // The origin value wraps the id, e.g. id "v1" is stored as "villagerfrom[v1]".
        data.m_128359_(VILLAGER_FROM_TAG, "villagerfrom[" + village.id + "]");
    }

    private static void clearVillageHomeland(Villager villager, String villageId) {
        CompoundTag data = villager.getPersistentData();
        // A villager whose home is now another village keeps it.
        if (!data.m_128461_(HOME_VILLAGE_ID_TAG).equals(villageId)) {
            return;
        }

        // Removes home, origin and mayor flag plus all three role helmets; the stored name is
        // kept.
        data.m_128473_(HOME_VILLAGE_ID_TAG);
        data.m_128473_(VILLAGER_FROM_TAG);
        data.m_128473_(IS_MAYOR_TAG);
        // Remove any role helmets
        removeRoleHelmet(villager, "mayor");
        removeRoleHelmet(villager, "general");
        removeRoleHelmet(villager, "king");
    }

    private static String getOrCreateVillagerName(Villager villager) {
        CompoundTag data = villager.getPersistentData();
        String existingName = data.m_128461_(VILLAGER_NAME_TAG);

        if (!existingName.isEmpty()) {
            return existingName;
        }

        // floorMod keeps the index non-negative for negative hashes, e.g. hash -7 over the 110
        // names gives 103, where % would give -7.
        int index = Math.floorMod(villager.m_20148_().hashCode(), VILLAGER_NAMES.length);
        String name = VILLAGER_NAMES[index];
        data.m_128359_(VILLAGER_NAME_TAG, name);

        return name;
    }

    private static String getProfessionName(Villager villager) {
        // The registry key path is title-cased, e.g. "leather_worker" becomes "Leather Worker"; a
        // missing key gives "Unknown".
        ResourceLocation professionId = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(villager.m_7141_().m_35571_());

        if (professionId == null) {
            return "Unknown";
        }

        return toTitleCase(professionId.m_135815_());
    }

    private static String toTitleCase(String value) {
        String[] parts = value.split("_");
        StringBuilder builder = new StringBuilder();

        for (String part : parts) {
            // Empty pieces, such as those from doubled or leading underscores, add nothing and no
            // extra space.
            if (part.isEmpty()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(" ");
            }

            builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            builder.append(part.substring(1).toLowerCase(Locale.ROOT));
        }

        return builder.toString();
    }

    private static void addEmeralds(ItemStackHandler storage, int amount) {
        // Emeralds go through VillageProductionQueue.insertItem, so they fill slots the same way
        // produced items do.
        VillageProductionQueue.insertItem(storage, new ItemStack(Items.f_42616_, amount));
    }
}
