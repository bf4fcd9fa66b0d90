/*
 * Carries a mayor villager's UUID, the village name and id, and a buy flag. On the client side,
 * handle opens a MayorScreen with these four values.
 */
package net.jalrivia.nationmod.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.jalrivia.nationmod.client.MayorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenMayorScreenPacket {
    public final UUID villagerUuid;
    public final String villageName;
    public final String villageId;
    public final boolean canBuy;

    public OpenMayorScreenPacket(UUID villagerUuid, String villageName, String villageId, boolean canBuy) {
        this.villagerUuid = villagerUuid;
        this.villageName = villageName;
        this.villageId = villageId;
        this.canBuy = canBuy;
    }

    public static void encode(OpenMayorScreenPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.villagerUuid);
        buf.m_130070_(packet.villageName);
        buf.m_130070_(packet.villageId);
        buf.writeBoolean(packet.canBuy);
    }

    public static OpenMayorScreenPacket decode(FriendlyByteBuf buf) {
        // Reads fields in exactly the order encode writes them: UUID, name, id, then the boolean.
        return new OpenMayorScreenPacket(buf.m_130259_(), buf.m_130136_(64), buf.m_130136_(256), buf.readBoolean());
    }

    public static void handle(OpenMayorScreenPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // DistExecutor runs the inner supplier only on the client. The nested lambdas keep
        // MayorScreen and Minecraft from being loaded on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            Minecraft.m_91087_().m_91152_(
                new MayorScreen(packet.villagerUuid, packet.villageName, packet.villageId, packet.canBuy))));
        // This marks the packet handled right away, while the screen opening waits in the work
        // queue.
        ctx.setPacketHandled(true);
    }
}
