/*
 * Keeps every known village, keyed by an id built from dimension and bell position, together with
 * the ids of destroyed villages, and writes both to and reads them from a CompoundTag. get returns
 * the instance stored under DATA_NAME. getOrCreateVillage resolves a bell to an existing village
 * by exact id, then by distance or homeland, and creates a uniquely named village only when
 * neither matches. Mutators clamp or default their input and then call m_77762_, and each
 * village's item storage also calls it on slot changes.
 */
package net.jalrivia.nationmod.village;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.items.ItemStackHandler;

public class VillageData extends SavedData {

    private static final String DATA_NAME = "nationmod_villages";
    public static final int VILLAGE_RADIUS = 128;
    /**
     * Villages whose bell is farther than this horizontally are never tested with
     * VillageHomeland.contains, which bounds that check to 640 blocks.
     */
    private static final int MAX_HOMELAND_CONTAINMENT_CHECK_RADIUS = VILLAGE_RADIUS * 5;

    /**
     * LinkedHashMap keeps insertion and load order, so lookups that return the first match favour
     * the earliest-added village when ranges overlap.
     */
    private final Map<String, Village> villagesThatExist = new LinkedHashMap<>();
    /**
     * Ids added by destroyVillage stay here and are saved until getOrCreateVillage creates a
     * village with the same id again.
     */
    private final Set<String> destroyedVillageIds = new HashSet<>();

    /**
     * Supplies load for stored data and the no-argument constructor for a fresh store; because
     * each id includes the dimension, one store can hold villages from several dimensions.
     */
    public static VillageData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(VillageData::load, VillageData::new, DATA_NAME);
    }

    public Village getOrCreateVillage(ServerLevel level, BlockPos bellPos) {
        // Delegates with empty owner fields, so a newly created village reports isPlayerOwned as
        // false.
        return getOrCreateVillage(level, bellPos, "", "");
    }

    public Village getOrCreateVillage(ServerLevel level, BlockPos bellPos, String ownerUuid, String ownerName) {
        String dimension = level.m_46472_().m_135782_().toString();
        String id = createVillageId(dimension, bellPos);
        // A bell already registered at exactly this position returns its village unchanged, and
        // the owner arguments are ignored.
        Village exactVillage = villagesThatExist.get(id);
        if (exactVillage != null) {
            return exactVillage;
        }

        // A bell inside another village's radius or homeland resolves to that village instead of
        // founding a new one, so no new id is stored.
        Village existingVillage = findVillageContainingOrNear(level, bellPos);
        if (existingVillage != null) {
            return existingVillage;
        }

        // Names are compared case-insensitively against all villages, so "Oakford" and "oakford"
        // count as the same name.
        String name = VillageNameGenerator.createUnique(this::villageNameExists);
        // A new village starts unannounced, with population and cap 0, tax rate 50, mood 70, no
        // mayor, nation or general, no guards and the DEFENSIVE order; unrestScore keeps the int
        // default 0.
        Village village = new Village(
                id,
                name,
                dimension,
                bellPos,
                createStorage(),
                false,
                0,
                0,
                50,
                70,
                ownerUuid,
                ownerName,
                "",
                "",
                "",
                0,
                "DEFENSIVE"
        );

        villagesThatExist.put(id, village);
        // Founding again at a destroyed bell's position clears its destroyed flag, because the id
        // is the same.
        destroyedVillageIds.remove(id);
        m_77762_();
        return village;
    }

    public Village getVillageById(String id) {
        return villagesThatExist.get(id);
    }

    public Village getVillageAtExactBell(ServerLevel level, BlockPos bellPos) {
        String dimension = level.m_46472_().m_135782_().toString();
        return villagesThatExist.get(createVillageId(dimension, bellPos));
    }

    /**
     * Scans villages of the same dimension in map order, and runs the cheap radius test first so
     * VillageHomeland.contains is only called for the wider ring.
     */
    public Village findVillageContainingOrNear(ServerLevel level, BlockPos pos) {
        String dimension = level.m_46472_().m_135782_().toString();
        for (Village village : villagesThatExist.values()) {
            if (!village.dimension.equals(dimension)) {
                continue;
            }
            if (isWithinHorizontalDistance(village.bellPos, pos, VILLAGE_RADIUS)) {
                return village;
            }
            // For example, a bell at x=0,z=0 and a pos at x=100,z=100 give 20000, which is above
            // 128² = 16384 but within 640² = 409600, so VillageHomeland.contains decides.
            if (isWithinHorizontalDistance(village.bellPos, pos, MAX_HOMELAND_CONTAINMENT_CHECK_RADIUS)
                    && VillageHomeland.contains(level, village, pos)) {
                return village;
            }
        }
        return null;
    }

    /**
     * Unlike findVillageContainingOrNear, this uses only the caller's radius and never consults
     * the homeland.
     */
    public Village findVillageNear(ServerLevel level, BlockPos pos, int radius) {
        String dimension = level.m_46472_().m_135782_().toString();
        for (Village village : villagesThatExist.values()) {
            if (!village.dimension.equals(dimension)) {
                continue;
            }
            if (isWithinHorizontalDistance(village.bellPos, pos, radius)) {
                return village;
            }
        }
        return null;
    }

    public boolean isDestroyedVillageId(String villageId) {
        return destroyedVillageIds.contains(villageId);
    }

    /**
     * Removing the village and recording its id together lets isDestroyedVillageId answer for
     * villages that are no longer in the map.
     */
    public void destroyVillage(Village village) {
        villagesThatExist.remove(village.id);
        destroyedVillageIds.add(village.id);
        m_77762_();
    }

    /**
     * Uniqueness is not checked here; callers can first call villageNameExists, passing this
     * village as ignoredVillage.
     */
    public void renameVillage(Village village, String newName) {
        village.name = newName;
        m_77762_();
    }

    /**
     * ignoredVillage is compared by reference, so a village changing only the case of its own name
     * is not reported as a clash.
     */
    public boolean villageNameExists(String name, Village ignoredVillage) {
        for (Village village : villagesThatExist.values()) {
            if (village == ignoredVillage) {
                continue;
            }
            if (village.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void setVillagePopulationData(Village village, int population, int populationCap) {
        village.population = population;
        village.populationCap = populationCap;
        m_77762_();
    }

    public void markFoundingAnnounced(Village village) {
        village.foundingAnnounced = true;
        m_77762_();
    }

    public void setMood(Village village, int mood) {
        // Clamped to 0..250, so -5 stores 0 and 300 stores 250.
        village.mood = Math.max(0, Math.min(250, mood));
        m_77762_();
    }

    public void setUnrestScore(Village village, int unrestScore) {
        // Clamped to 0..5, the same range that load applies to UnrestScore.
        village.unrestScore = Math.max(0, Math.min(5, unrestScore));
        m_77762_();
    }

    public void setTaxRate(Village village, int taxRate) {
        village.taxRate = Math.max(0, Math.min(100, taxRate));
        m_77762_();
    }

    public void setOwner(Village village, String ownerUuid, String ownerName) {
        village.ownerUuid = ownerUuid;
        village.ownerName = ownerName;
        m_77762_();
    }

    public void setMayorVillagerId(Village village, String mayorVillagerId) {
        // null becomes the empty string, so getVillageByMayorId can safely call equals on this
        // field.
        village.mayorVillagerId = mayorVillagerId == null ? "" : mayorVillagerId;
        m_77762_();
    }

    public void setGeneralVillagerId(Village village, String generalVillagerId) {
        village.generalVillagerId = generalVillagerId == null ? "" : generalVillagerId;
        m_77762_();
    }

    public void setGeneralOrder(Village village, String order) {
        // null restores the DEFENSIVE default that new villages start with.
        village.generalOrder = order == null ? "DEFENSIVE" : order;
        m_77762_();
    }

    public void setGuardCount(Village village, int count) {
        // Negative counts are stored as 0; there is no upper limit.
        village.guardCount = Math.max(0, count);
        m_77762_();
    }

    public void setNationId(Village village, String nationId) {
        village.nationId = nationId == null ? "" : nationId;
        m_77762_();
    }

    /**
     * Returns the map's values view rather than a copy, so it reflects later additions and
     * destroyVillage removals.
     */
    public Collection<Village> getVillages() {
        return villagesThatExist.values();
    }

    /**
     * Returns the first match in map order; because unowned villages hold an empty ownerUuid, an
     * empty argument returns the first unowned village.
     */
    public Village getVillageOwnedBy(String playerUuid) {
        for (Village village : villagesThatExist.values()) {
            if (village.ownerUuid.equals(playerUuid)) {
                return village;
            }
        }
        return null;
    }

    /**
     * An empty mayorUuid likewise matches the first village that has no mayor.
     */
    public Village getVillageByMayorId(String mayorUuid) {
        for (Village village : villagesThatExist.values()) {
            if (village.mayorVillagerId.equals(mayorUuid)) {
                return village;
            }
        }
        return null;
    }

    /**
     * getOrCreateVillage passes this to VillageNameGenerator; unlike the public overload, it skips
     * no village.
     */
    private boolean villageNameExists(String name) {
        return villagesThatExist.values().stream()
                .anyMatch(v -> v.name.equalsIgnoreCase(name));
    }

    private static String createVillageId(String dimension, BlockPos pos) {
        // For dimension D and a bell at (10, 64, -20), the id is "D:10:64:-20".
        return dimension + ":" + pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
    }

    private static boolean isWithinHorizontalDistance(BlockPos first, BlockPos second, int radius) {
        // Only X and Z are compared, so height never matters; squared distances avoid a square
        // root, and the radius is widened to long before squaring.
        long dx = first.m_123341_() - second.m_123341_();
        long dz = first.m_123343_() - second.m_123343_();
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    private ItemStackHandler createStorage() {
        // A slot change in any village's storage calls this store's m_77762_, just as the setters
        // do, so item edits are saved along with the other fields.
        return new ItemStackHandler(VillageStorageMenu.STORAGE_SLOTS) {
            @Override
            protected void onContentsChanged(int slot) {
                VillageData.this.m_77762_();
            }
        };
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes one compound per village under the keys that load reads back; a null
        // generalVillagerId or generalOrder is written as "" or DEFENSIVE.
        ListTag villageList = new ListTag();
        for (Village village : villagesThatExist.values()) {
            CompoundTag vt = new CompoundTag();
            vt.m_128359_("Id", village.id);
            vt.m_128359_("Name", village.name);
            vt.m_128359_("Dimension", village.dimension);
            vt.m_128405_("X", village.bellPos.m_123341_());
            vt.m_128405_("Y", village.bellPos.m_123342_());
            vt.m_128405_("Z", village.bellPos.m_123343_());
            vt.m_128379_("FoundingAnnounced", village.foundingAnnounced);
            vt.m_128405_("Population", village.population);
            vt.m_128405_("PopulationCap", village.populationCap);
            vt.m_128405_("TaxRate", village.taxRate);
            vt.m_128405_("Mood", village.mood);
            vt.m_128405_("UnrestScore", village.unrestScore);
            vt.m_128359_("OwnerUuid", village.ownerUuid);
            vt.m_128359_("OwnerName", village.ownerName);
            vt.m_128359_("MayorVillagerId", village.mayorVillagerId);
            vt.m_128359_("NationId", village.nationId);
            vt.m_128359_("GeneralVillagerId", village.generalVillagerId == null ? "" : village.generalVillagerId);
            vt.m_128405_("GuardCount", village.guardCount);
            vt.m_128359_("GeneralOrder", village.generalOrder == null ? "DEFENSIVE" : village.generalOrder);
            vt.m_128365_("Storage", village.storage.serializeNBT());
            villageList.add(vt);
        }

        // Destroyed ids go into their own string list, so they persist after their villages have
        // left the map.
        ListTag destroyedList = new ListTag();
        for (String id : destroyedVillageIds) {
            destroyedList.add(StringTag.m_129297_(id));
        }

        tag.m_128365_("Villages", villageList);
        tag.m_128365_("DestroyedVillageIds", destroyedList);
        return tag;
    }

    public static VillageData load(CompoundTag tag) {
        VillageData data = new VillageData();
        ListTag villageList = tag.m_128437_("Villages", 10);
        for (int i = 0; i < villageList.size(); i++) {
            CompoundTag vt = villageList.m_128728_(i);
            // Each storage is created through data.createStorage, so slot changes after loading
            // call back into the new instance rather than an old one.
            ItemStackHandler storage = data.createStorage();
            storage.deserializeNBT(vt.m_128469_("Storage"));
            // Keys checked with m_128425_ fall back to the new-village defaults when absent: tax
            // 50, mood 70, no general, 0 guards and DEFENSIVE; the other keys are read without a
            // presence check.
            Village village = new Village(
                    vt.m_128461_("Id"),
                    vt.m_128461_("Name"),
                    vt.m_128461_("Dimension"),
                    new BlockPos(vt.m_128451_("X"), vt.m_128451_("Y"), vt.m_128451_("Z")),
                    storage,
                    vt.m_128471_("FoundingAnnounced"),
                    vt.m_128451_("Population"),
                    vt.m_128451_("PopulationCap"),
                    vt.m_128425_("TaxRate", 3) ? vt.m_128451_("TaxRate") : 50,
                    vt.m_128425_("Mood", 3) ? vt.m_128451_("Mood") : 70,
                    vt.m_128461_("OwnerUuid"),
                    vt.m_128461_("OwnerName"),
                    vt.m_128461_("MayorVillagerId"),
                    vt.m_128461_("NationId"),
                    vt.m_128425_("GeneralVillagerId", 8) ? vt.m_128461_("GeneralVillagerId") : "",
                    vt.m_128425_("GuardCount", 3) ? vt.m_128451_("GuardCount") : 0,
                    vt.m_128425_("GeneralOrder", 8) ? vt.m_128461_("GeneralOrder") : "DEFENSIVE"
            );
            // unrestScore is not a constructor argument, so it is set here, clamped to 0..5 as in
            // setUnrestScore, or set to 0 when absent.
            village.unrestScore = vt.m_128425_("UnrestScore", 3) ? Math.max(0, Math.min(5, vt.m_128451_("UnrestScore"))) : 0;
            data.villagesThatExist.put(village.id, village);
        }

        ListTag destroyedList = tag.m_128437_("DestroyedVillageIds", 8);
        for (int i = 0; i < destroyedList.size(); i++) {
            data.destroyedVillageIds.add(destroyedList.m_128778_(i));
        }
        return data;
    }

    /**
     * A mutable record shared by reference; only the VillageData mutators clamp values and call
     * m_77762_, while direct field writes do neither.
     */
    public static class Village {
        public final String id;
        public String name;
        public final String dimension;
        public final BlockPos bellPos;
        public final ItemStackHandler storage;
        public boolean foundingAnnounced;
        public int population;
        public int populationCap;
        public int taxRate;
        public int mood;
        public int unrestScore;
        public String ownerUuid;
        public String ownerName;
        public String mayorVillagerId;
        public String nationId;
        public String generalVillagerId;
        public int guardCount;
        public String generalOrder;

        /**
         * Only nationId, generalVillagerId, guardCount and generalOrder are normalised here; the
         * other arguments are stored as given.
         */
        public Village(
                String id,
                String name,
                String dimension,
                BlockPos bellPos,
                ItemStackHandler storage,
                boolean foundingAnnounced,
                int population,
                int populationCap,
                int taxRate,
                int mood,
                String ownerUuid,
                String ownerName,
                String mayorVillagerId,
                String nationId,
                String generalVillagerId,
                int guardCount,
                String generalOrder
        ) {
            this.id = id;
            this.name = name;
            this.dimension = dimension;
            this.bellPos = bellPos;
            this.storage = storage;
            this.foundingAnnounced = foundingAnnounced;
            this.population = population;
            this.populationCap = populationCap;
            this.taxRate = taxRate;
            this.mood = mood;
            this.ownerUuid = ownerUuid;
            this.ownerName = ownerName;
            this.mayorVillagerId = mayorVillagerId;
            this.nationId = nationId == null ? "" : nationId;
            this.generalVillagerId = generalVillagerId == null ? "" : generalVillagerId;
            this.guardCount = Math.max(0, guardCount);
            this.generalOrder = generalOrder == null ? "DEFENSIVE" : generalOrder;
        }

        public boolean isPlayerOwned() {
            // Unowned villages carry an empty ownerUuid, which is how the two-argument
            // getOrCreateVillage creates them.
            return !ownerUuid.isEmpty();
        }

        public String getStatus() {
            // Thresholds are checked in ascending order: mood 9 gives Unrest, 39 gives Unstable,
            // 54 gives Merit, 74 gives Moderately Happy, and 75 up to the clamp limit of 250 gives
            // Happy, so the starting mood of 70 reads as Moderately Happy.
            if (mood < 10) return "Unrest";
            if (mood < 40) return "Unstable";
            if (mood < 55) return "Merit";
            if (mood < 75) return "Moderately Happy";
            return "Happy";
        }
    }
}
