/*
 * Carries a village id and a requested tax rate from a client to the server, and applies the rate
 * there. The constructor turns a null id into an empty string. encode and decode move the two
 * fields in the same order. handle runs the checks on the server thread: it rejects a missing
 * sender, a world that is not a server level, an empty id or an unknown village. It then clamps
 * the rate and decides who is allowed to set it. A successful change is stored through VillageData
 * and reported to the player, and it is logged only when the rate actually differs.
 */
package net.jalrivia.nationmod.network;

import java.util.function.Supplier;

import net.jalrivia.nationmod.command.NationDebugCommand;
import net.jalrivia.nationmod.village.NationData;
import net.jalrivia.nationmod.village.VillageData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class SetTaxRatePacket {
    private final String villageId;
    private final int taxRate;

    public SetTaxRatePacket(String villageId, int taxRate) {
        // Never send null — normalize defensively
        this.villageId = (villageId == null) ? "" : villageId;
        this.taxRate = taxRate;
    }

    public static void encode(SetTaxRatePacket pkt, FriendlyByteBuf buf) {
        // The id is written first as a string and the rate second as an int. decode reads them
        // back in that same order, so both methods must change together.
        buf.m_130070_(pkt.villageId);
        buf.writeInt(pkt.taxRate);
    }

    public static SetTaxRatePacket decode(FriendlyByteBuf buf) {
        return new SetTaxRatePacket(
            buf.m_130277_(),
            buf.readInt()
        );
    }

    public static void handle(SetTaxRatePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The checks and the update are queued to run on the server thread, while the packet
        // itself is marked handled straight after queueing.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            Level level = player.m_9236_();
            if (!(level instanceof ServerLevel serverLevel)) {
                player.m_213846_(Component.m_237113_("Server error: invalid world."));
                return;
            }

            VillageData vdata = VillageData.get(serverLevel);

            // 1. Validate receipt of village ID
            if (pkt.villageId.isEmpty()) {
                player.m_213846_(Component.m_237113_("Error: no village ID received. Please reopen the village UI."));
                return;
            }

            // 2. Look up the target village
            VillageData.Village village = vdata.getVillageById(pkt.villageId);
            if (village == null) {
                player.m_213846_(Component.m_237113_("Village not found."));
                return;
            }

            // The old rate is read before any update, so that the log can show the change.
            int oldRate = village.taxRate;
            // Out-of-range requests are clamped rather than rejected: 150 becomes 100, and -5
            // becomes 0.
            int newRate = Math.max(0, Math.min(100, pkt.taxRate));

            // 3. Authority check — nation king OR village owner/mayor
            if (village.nationId != null && !village.nationId.isEmpty()) {
                NationData nd = NationData.get(serverLevel);
                NationData.Nation nation = nd.getNationById(village.nationId);

                if (nation != null && nation.hasKing()) {
                    // Only a king who is a real player (not Villager) can set taxes
                    if (nation.kingPlayerUuid == null || nation.kingPlayerUuid.isEmpty()) {
                        player.m_213846_(Component.m_237113_("This nation is ruled by a villager king. Only the king may change taxes."));
                        return;
                    }

                    String requesterUuid = player.m_20148_().toString();
                    if (!requesterUuid.equals(nation.kingPlayerUuid)) {
                        player.m_213846_(Component.m_237113_("Only the nation's king may change tax rates."));
                        return;
                    }

                    vdata.setTaxRate(village, newRate);
                    logTaxChange(serverLevel, village, oldRate, newRate);
                    player.m_213846_(Component.m_237113_("Tax rate set to " + newRate + "%."));
                    return;
                }
                // No king in nation — fall through to village-level authority check
            }

            // No nation/king — owner or mayor can set tax rate
            String requesterUuid = player.m_20148_().toString();
            // The requester's UUID string is compared with both the owner UUID and the mayor
            // villager id, and a match with either one is enough.
            if (!requesterUuid.equals(village.ownerUuid) && !requesterUuid.equals(village.mayorVillagerId)) {
                player.m_213846_(Component.m_237113_("You are not authorized to change this village's tax rate."));
                return;
            }

            vdata.setTaxRate(village, newRate);
            logTaxChange(serverLevel, village, oldRate, newRate);
            player.m_213846_(Component.m_237113_("Tax rate set to " + newRate + "%."));
        });
        ctx.setPacketHandled(true);
    }

    private static void logTaxChange(ServerLevel level, VillageData.Village village, int oldRate, int newRate) {
        // An unchanged rate writes no log entry; for example, a request of 120 on a village
        // already at 100 clamps to 100 and is not logged.
        if (oldRate == newRate) return;
        String nationName = NationData.get(level).getNationNameForVillage(village.id);
        // An empty nation name leaves only the village name, so a village with no nation logs as
        // "Name tax: 10% -> 20%".
        String prefix = nationName.isEmpty() ? village.name : nationName + " " + village.name;
        NationDebugCommand.log(level, prefix + " tax: " + oldRate + "% -> " + newRate + "%");
    }
}
