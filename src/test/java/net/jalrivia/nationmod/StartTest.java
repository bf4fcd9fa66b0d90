package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.network.MayorBuyoutPacket;
import net.jalrivia.nationmod.network.ModNetwork;
import net.jalrivia.nationmod.network.OpenMayorScreenPacket;
import net.jalrivia.nationmod.network.SetTaxRatePacket;
import net.jalrivia.nationmod.registry.ModEntityTypes;
import net.jalrivia.nationmod.registry.ModMenuTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

class StartTest {
    @Test
    void modStartRegistersEntitiesMenuAndGuardAttributes() {
        Session s = new Session();
        assertEquals(ModEntityTypes.NATION_GUARD.get(),
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nationmod", "nation_guard")));
        assertEquals(ModEntityTypes.NATION_BOMBARDMENT_FIREBALL.get(),
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nationmod", "nation_bombardment_fireball")));
        assertEquals(ModMenuTypes.VILLAGE_STORAGE.get(),
                ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("nationmod", "village_storage")));
        var guard = DefaultAttributes.getSupplier(ModEntityTypes.NATION_GUARD.get());
        assertEquals(45.0, guard.getValue(Attributes.f_22276_));
        assertEquals(64.0, guard.getValue(Attributes.f_22277_));
        // The channel carries each of its three packets through encode, decode and handler.
        s.run("place bell -500 64 -500");
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> s.host.player),
                new OpenMayorScreenPacket(UUID.randomUUID(), "Testvale", "none", false));
        assertTrue(s.run("screen").contains("Mayor of Testvale"));
        ModNetwork.CHANNEL.sendToServer(new MayorBuyoutPacket(UUID.randomUUID()));
        ModNetwork.CHANNEL.sendToServer(new SetTaxRatePacket("none", 10));
        assertTrue(s.output().contains("You already own a village.") && s.output().contains("Village not found."), s.output());
    }
}
