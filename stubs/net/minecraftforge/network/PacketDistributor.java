// Stand-in for Forge (not the library): chooses which players' clients a clientbound packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER", p -> p == null ? List.of() : List.of(p));

    private final String name;
    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(String name, Function<T, List<ServerPlayer>> players) {
        this.name = name;
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> players.apply(input.get())); }

    @Override
    public String toString() { return name; }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The players whose clients should receive the packet. */
        public List<ServerPlayer> getPlayers() { return players.get(); }
    }
}
