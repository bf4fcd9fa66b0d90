// Stand-in for Forge (not the library): packet handling context given to message handlers.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a serverbound packet; null for clientbound packets. */
        public ServerPlayer getSender() { return sender; }

        /** Single-threaded host: the work runs right away on the calling (main) thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Delivery here is direct, so nothing waits on the flag. */
        public void setPacketHandled(boolean handled) { }
    }
}
