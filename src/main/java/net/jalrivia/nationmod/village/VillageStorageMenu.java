/*
 * Builds the container menu for a village bell: thirty village storage slots in a 5 by 6 grid
 * above the player's inventory, plus village details shown on the stats and census tabs. The
 * server constructor takes the village and its snapshot, and writeVillageInfo sends the same
 * fields to the client. The client constructor rebuilds them through VillageMenuInfo.read, so both
 * sides must keep one field order. Mood and tax rate travel separately through liveData. Every
 * slot switches off unless the storage tab is selected.
 */
package net.jalrivia.nationmod.village;

import java.util.ArrayList;
import java.util.List;

import net.jalrivia.nationmod.registry.ModMenuTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class VillageStorageMenu extends AbstractContainerMenu {

    public static final int STORAGE_SLOTS = 30; // 5 rows x 6 columns
    /**
     * Index bounds used by the shift-click logic: storage takes menu slots 0–29 and the player
     * takes 30–65, so 66 is the exclusive end.
     */
    private static final int TOTAL_SLOTS   = STORAGE_SLOTS + 36; // 30 storage + 27 player inv + 9 player hotbar

    public final String villageId;
    public final BlockPos bellPos;
    public final String villageName;
    public final String nationName;
    public int population;
    public final int populationCap;
    public final boolean canEditTaxes;
    /**
     * On the server this is a copy of the snapshot's list; on the client it holds the entries
     * decoded from the buffer.
     */
    public final List<VillageCensusEntry> censusEntries;

    private final ContainerLevelAccess access;

    // ContainerData: slot 0 = mood, slot 1 = taxRate
    private static final int DATA_MOOD = 0;
    private static final int DATA_TAX_RATE = 1;
    private static final int DATA_COUNT = 2;

    /**
     * On the server this is a computed view of the village; on the client it is plain storage
     * filled in by sync.
     */
    private final ContainerData liveData;

    /** Client-side constructor */
    public VillageStorageMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        // The client gets an empty 30-slot handler and a null village, so item contents and live
        // mood and tax values reach it only by sync from the server.
        this(windowId, playerInv, new ItemStackHandler(STORAGE_SLOTS), VillageMenuInfo.read(buf), null);
    }

    /** Server-side constructor */
    public VillageStorageMenu(int windowId, Inventory playerInv,
                               ItemStackHandler storage,
                               VillageData.Village village,
                               VillagePopulationManager.VillageSnapshot snap,
                               boolean canEditTaxes,
                               String nationName) {
        // Packs the values into VillageMenuInfo just as the client path does, so both routes share
        // one private constructor.
        this(windowId, playerInv, storage, VillageMenuInfo.from(village, snap, canEditTaxes, nationName), village);
    }

    private VillageStorageMenu(int windowId, Inventory playerInv,
                               ItemStackHandler storage,
                               VillageMenuInfo info,
                               VillageData.Village serverVillage) {
        super(ModMenuTypes.VILLAGE_STORAGE.get(), windowId);
        this.villageId    = info.villageId;
        this.bellPos      = info.bellPos;
        this.villageName  = info.villageName;
        this.nationName   = info.nationName;
        this.population   = info.population;
        this.populationCap = info.populationCap;
        this.canEditTaxes = info.canEditTaxes;
        this.censusEntries = info.censusEntries;
        // Pairs the player's level with the bell position; stillValid depends on this pair.
        this.access = ContainerLevelAccess.m_39289_(
                playerInv.f_35978_.m_9236_(), bellPos);

        // ContainerData — server-side reads live values, client side gets defaults.
        if (serverVillage != null) {
            // Each read goes back to serverVillage, so mood or tax changes made while the menu is
            // open are picked up. Writes are ignored.
            this.liveData = new ContainerData() {
                @Override
                public int m_6413_(int index) {
                    return switch (index) {
                        case DATA_MOOD -> serverVillage.mood;
                        case DATA_TAX_RATE -> serverVillage.taxRate;
                        // Any index other than 0 or 1 reads as 0.
                        default -> 0;
                    };
                }
                @Override
                public void m_8050_(int index, int value) { /* read-only */ }
                @Override
                public int m_6499_() { return DATA_COUNT; }
            };
        } else {
            // Client side — syncs from server via m_38884_
            this.liveData = new SimpleContainerData(DATA_COUNT);
        }
        // Both sides register DATA_COUNT values in the same order, which keeps the mood and tax
        // indices aligned between server and client.
        m_38884_(liveData);

        // ── Village storage slots: 5 rows × 6 columns ──
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 6; col++) {
                // Handler indices run 0–29 row by row. For example, row 2, column 3 is index 15,
                // drawn at x 88, y 64.
                m_38897_(new VillageStorageSlot(storage, col + row * 6, 34 + col * 18, 28 + row * 18));
            }
        }

        // ── Player inventory slots ──
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the three main rows; they become menu slots 30–56.
                m_38897_(new VillagePlayerSlot(playerInv, col + row * 9 + 9, 8 + col * 18, 126 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0–8 are added last, as menu slots 57–65, in one row at y
            // 184 below the main rows.
            m_38897_(new VillagePlayerSlot(playerInv, col, 8 + col * 18, 184));
        }
    }

    public int getLiveMood() { return liveData.m_6413_(DATA_MOOD); }
    public int getLiveTaxRate() { return liveData.m_6413_(DATA_TAX_RATE); }

    /**
     * Maps mood to a label by lower bounds checked in ascending order. For example, 9 gives
     * Unrest, 40 gives Merit, 74 gives Moderately Happy, and 75 or more gives Happy. On the client
     * the value reads 0, which gives Unrest, until the first sync.
     */
    public String getLiveStatus() {
        int mood = getLiveMood();
        if (mood < 10) return "Unrest";
        if (mood < 40) return "Unstable";
        if (mood < 55) return "Merit";
        if (mood < 75) return "Moderately Happy";
        return "Happy";
    }

    public String getDisplayName() {
        // writeVillageInfo sends a null nation as an empty string, so both cases fall back to the
        // bare village name.
        if (nationName == null || nationName.isEmpty()) return villageName;
        return villageName + ", " + nationName;
    }

    /**
     * Server → Client: village info plus a live population census.
     */
    public static void writeVillageInfo(FriendlyByteBuf buf, VillageData.Village v,
                                        VillagePopulationManager.VillageSnapshot snap,
                                        boolean canEditTaxes, String nationName) {
        // The order here must match VillageMenuInfo.read field for field. taxRate and mood come
        // from the village, while population and the census come from the snapshot.
        buf.m_130070_(v.id);
        buf.m_130064_(v.bellPos);
        buf.m_130070_(v.name);
        buf.m_130070_(nationName == null ? "" : nationName);
        buf.m_130130_(snap.population);
        buf.m_130130_(snap.populationCap);
        buf.m_130130_(v.taxRate);
        buf.m_130130_(v.mood);
        buf.writeBoolean(canEditTaxes);
        // The count goes first so the reader knows how many name, profession and isMayor triples
        // follow.
        buf.m_130130_(snap.censusEntries.size());
        for (VillageCensusEntry e : snap.censusEntries) {
            buf.m_130070_(e.name);
            buf.m_130070_(e.profession);
            buf.writeBoolean(e.isMayor);
        }
    }

    // ── Storage slot: grayed out when not on the storage tab ──
    private class VillageStorageSlot extends SlotItemHandler {
        VillageStorageSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }
        @Override
        public boolean m_6659_() { return isStorageTabSelected(); }
    }

    /** Selected tab state */
    private int selectedTab = TAB_STORAGE;

    /**
     * Changes only this menu instance. The slots follow at once, because each one asks
     * isStorageTabSelected whenever it is queried.
     */
    public void setSelectedTab(int tab) { this.selectedTab = tab; }
    public boolean isStorageTabSelected() { return selectedTab == TAB_STORAGE; }

    // Tab indices
    public static final int TAB_STATS   = 0;
    public static final int TAB_STORAGE = 1;
    public static final int TAB_CENSUS  = 2;

    // ── Player slot: also grayed out when not on storage tab ──
    private class VillagePlayerSlot extends Slot {
        VillagePlayerSlot(Inventory inv, int index, int x, int y) {
            super(inv, index, x, y);
        }
        @Override
        public boolean m_6659_() { return isStorageTabSelected(); }
    }

    /**
     * Delegates to the shared helper with the level and bell position held in access and the given
     * block constant, so validity is tied to the block at bellPos.
     */
    @Override
    public boolean m_6875_(Player player) {
        return AbstractContainerMenu.m_38889_(access, player, Blocks.f_50680_);
    }

    /**
     * Carries the values both constructors need, whether they are built from live server objects
     * or decoded from a buffer.
     */
    private static class VillageMenuInfo {
        final String villageId;
        final BlockPos bellPos;
        final String villageName;
        final String nationName;
        final int population;
        final int populationCap;
        final int taxRate;
        final int mood;
        final boolean canEditTaxes;
        final List<VillageCensusEntry> censusEntries;

        private VillageMenuInfo(String villageId, BlockPos bellPos, String villageName, String nationName,
                                int population, int populationCap, int taxRate, int mood,
                                boolean canEditTaxes, List<VillageCensusEntry> censusEntries) {
            this.villageId = villageId;
            this.bellPos = bellPos;
            this.villageName = villageName;
            this.nationName = nationName;
            this.population = population;
            this.populationCap = populationCap;
            this.taxRate = taxRate;
            this.mood = mood;
            this.canEditTaxes = canEditTaxes;
            this.censusEntries = censusEntries;
        }

        static VillageMenuInfo from(VillageData.Village village, VillagePopulationManager.VillageSnapshot snap,
                                    boolean canEditTaxes, String nationName) {
            // The census list is copied, so later changes to the snapshot's list don't reach the
            // menu.
            return new VillageMenuInfo(village.id, village.bellPos, village.name, nationName,
                    snap.population, snap.populationCap, village.taxRate, village.mood,
                    canEditTaxes, new ArrayList<>(snap.censusEntries));
        }

        static VillageMenuInfo read(FriendlyByteBuf buf) {
            // Fields are read in exactly the write order. The string reads pass a maximum length
            // of 256 for the id and 64 for the other strings.
            String villageId = buf.m_130136_(256);
            BlockPos bellPos = buf.m_130135_();
            String villageName = buf.m_130136_(64);
            String nationName = buf.m_130136_(64);
            int population = buf.m_130242_();
            int populationCap = buf.m_130242_();
            int taxRate = buf.m_130242_();
            int mood = buf.m_130242_();
            boolean canEditTaxes = buf.readBoolean();
            int count = buf.m_130242_();
            List<VillageCensusEntry> entries = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, which matches the name, profession,
                // isMayor write order.
                entries.add(new VillageCensusEntry(buf.m_130136_(64), buf.m_130136_(64), buf.readBoolean()));
            }
            return new VillageMenuInfo(villageId, bellPos, villageName, nationName, population, populationCap,
                    taxRate, mood, canEditTaxes, entries);
        }
    }

    /**
     * Shift-click handler. It returns a copy of the stack as it was before the move, or an empty
     * stack when the slot is empty or the move fails.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot == null || !slot.m_6657_()) return result;

        ItemStack stackInSlot = slot.m_7993_();
        result = stackInSlot.m_41777_();

        if (index < STORAGE_SLOTS) {
            // Moving from village storage → player inventory
            if (!this.m_38903_(stackInSlot, STORAGE_SLOTS, TOTAL_SLOTS, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Moving from player inventory → village storage
            if (!this.m_38903_(stackInSlot, 0, STORAGE_SLOTS, false)) {
                return ItemStack.f_41583_;
            }
        }

        // The move shrinks stackInSlot in place. An emptied slot is cleared, and a partly moved
        // one is only marked changed.
        if (stackInSlot.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return result;
    }
}
