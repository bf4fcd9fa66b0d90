/*
 * Builds the mod's one network channel, nationmod:main, and registers the three packet types on
 * it. A client and a server connect on this channel only when both report the protocol string "1".
 */
package net.jalrivia.nationmod.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("nationmod", "main"),
        () -> PROTOCOL,
        PROTOCOL::equals,
        PROTOCOL::equals
    );

    /**
     * The ids follow the order of the registerMessage calls (0, 1, 2), so reordering them changes
     * which id each packet uses on the wire.
     */
    private static int nextId = 0;

    public static void register() {
        CHANNEL.registerMessage(nextId++, OpenMayorScreenPacket.class,
            OpenMayorScreenPacket::encode,
            OpenMayorScreenPacket::decode,
            OpenMayorScreenPacket::handle);

        CHANNEL.registerMessage(nextId++, MayorBuyoutPacket.class,
            MayorBuyoutPacket::encode,
            MayorBuyoutPacket::decode,
            MayorBuyoutPacket::handle);

        CHANNEL.registerMessage(nextId++, SetTaxRatePacket.class,
            SetTaxRatePacket::encode,
            SetTaxRatePacket::decode,
            SetTaxRatePacket::handle);
    }
}
