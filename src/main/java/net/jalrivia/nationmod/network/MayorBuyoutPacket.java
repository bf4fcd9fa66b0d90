/*
 * Lets a player buy ownership of the village whose mayor is the villager in the packet, and the
 * packet carries only that villager's UUID. The handle method queues all of its work with
 * enqueueWork. That work checks four things in order: there is a sending player, that player owns
 * no village yet, the UUID still maps to a mayor, and the player holds at least 64 emeralds. Only
 * once every check passes does it take the emeralds, record the owner, clear the mayor id and
 * unmark the villager entity.
 */
package net.jalrivia.nationmod.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.jalrivia.nationmod.village.VillageData;
import net.jalrivia.nationmod.village.VillagePopulationManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public class MayorBuyoutPacket {
    public final UUID villagerUuid;

    public MayorBuyoutPacket(UUID villagerUuid) {
        this.villagerUuid = villagerUuid;
    }

    public static void encode(MayorBuyoutPacket packet, FriendlyByteBuf buf) {
        // The UUID written here is the only payload, and decode must read it back with the
        // matching call.
        buf.m_130077_(packet.villagerUuid);
    }

    public static MayorBuyoutPacket decode(FriendlyByteBuf buf) {
        return new MayorBuyoutPacket(buf.m_130259_());
    }

    public static void handle(MayorBuyoutPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // getSender is null when the packet did not arrive from a player's connection, so
            // there is nobody to charge.
            if (player == null) return;

            ServerLevel level = (ServerLevel) player.m_9236_();
            VillageData data = VillageData.get(level);

            // Can't buy if already owning a village
            if (data.getVillageOwnedBy(player.m_20148_().toString()) != null) {
                player.m_213846_(Component.m_237113_("You already own a village."));
                return;
            }

            VillageData.Village village = data.getVillageByMayorId(packet.villagerUuid.toString());
            if (village == null) {
                player.m_213846_(Component.m_237113_("This villager is no longer a mayor."));
                return;
            }

            // Check 64 emeralds
            int emeraldCount = player.m_150109_().m_18947_(Items.f_42616_);
            // The full count is checked before any removal, so a failed purchase never leaves the
            // player's inventory partly emptied.
            if (emeraldCount < 64) {
                player.m_213846_(Component.m_237113_("You need 64 emeralds to become the village owner."));
                return;
            }

            // Consume emeralds
            int toRemove = 64;
            // The loop stops as soon as toRemove hits zero, and the earlier check ensures it does.
            // For example, with stacks of 40 and 30 emeralds it takes 40 and then 24, leaving 6.
            for (int i = 0; i < player.m_150109_().m_6643_() && toRemove > 0; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_150930_(Items.f_42616_)) {
                    // Taking at most the stack's own size means a small stack is emptied and the
                    // rest carries over to later slots.
                    int take = Math.min(toRemove, stack.m_41613_());
                    stack.m_41774_(take);
                    toRemove -= take;
                }
            }

            // Set player as owner and clear the mayor
            data.setOwner(village, player.m_20148_().toString(), player.m_36316_().getName());
            // An empty string is stored as the mayor id, so this village no longer matches
            // getVillageByMayorId for that villager's UUID.
            data.setMayorVillagerId(village, "");

            // Reset mayor villager
            Entity entity = level.m_8791_(packet.villagerUuid);
            if (entity instanceof Villager v) {
                VillagePopulationManager.markVillagerAsMayor(v, false);
            }

            player.m_213846_(Component.m_237113_("You are now the owner of " + village.name + "!"));
            // The chat message goes to every player on the server, not only to the buyer.
            level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_(player.m_36316_().getName() + " is now the owner of " + village.name + "."), false);
        });
        // This is set at once, outside the queued lambda, because the work itself runs later.
        ctx.setPacketHandled(true);
    }
}
