// Stand-in for Forge (not the library): in-process packet channel; every message really goes through encode -> bytes -> decode.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Integer, Codec<?>> byId = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message id " + index + " on " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Message " + messageType.getName() + " already registered on " + name);
        Codec<MSG> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        byId.put(index, codec);
        byType.put(messageType, codec);
    }

    /** Client -> server; the sender is the (single, integrated) client player. */
    public void sendToServer(Object message) {
        FriendlyByteBuf buf = encode(message);
        ServerPlayer sender = Minecraft.m_91087_().player instanceof ServerPlayer sp ? sp : null;
        receive(buf, new NetworkEvent.Context(sender));
    }

    /**
     * Server -> client(s). Only the local client player has a client in this process, so the packet is
     * delivered once if the target includes that player and dropped otherwise.
     */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        Object local = Minecraft.m_91087_().player;
        for (ServerPlayer p : target.getPlayers()) {
            if (p != null && p == local) {
                receive(encode(message), new NetworkEvent.Context(null));
                return;
            }
        }
        encode(message); // still encoded, as a real send would be, so encoder errors show up
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(Object message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.id);
        codec.encoder.accept((M) message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, NetworkEvent.Context ctx) {
        int id = buf.m_130242_();
        Codec<M> codec = (Codec<M>) byId.get(id);
        if (codec == null) throw new IllegalStateException("Unknown message id " + id + " on " + name);
        M msg = codec.decoder.apply(buf);
        codec.handler.accept(msg, () -> ctx);
    }
}
