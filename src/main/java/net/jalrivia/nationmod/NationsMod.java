/*
 * Sets up the mod when the loader constructs it. The constructor attaches the menu and entity
 * registers to the mod event bus, sets up networking, and subscribes this class's static handlers
 * to the same bus. When attribute creation fires, onAttributeCreate supplies the nation guard's
 * attributes.
 */
package net.jalrivia.nationmod;

import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.jalrivia.nationmod.network.ModNetwork;
import net.jalrivia.nationmod.registry.ModEntityTypes;
import net.jalrivia.nationmod.registry.ModMenuTypes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(NationsMod.MODID)
public class NationsMod {
    public static final String MODID  = "nationmod";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public NationsMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // ── Registries ────────────────────────────────────────────────────
        ModMenuTypes .MENUS   .register(modBus);
        ModEntityTypes.ENTITIES.register(modBus);
        ModNetwork.register();

        // Registering the class rather than an instance subscribes only static @SubscribeEvent
        // methods, which is why onAttributeCreate is static.
        modBus.register(NationsMod.class);
        LOGGER.info("NationMod initializing");
    }

    @SubscribeEvent
    public static void onAttributeCreate(EntityAttributeCreationEvent event) {
        // Living entity types need default attributes before they can spawn. The guard's entity
        // type is read through get() here, at event time, once the entity register has filled it.
        event.put(ModEntityTypes.NATION_GUARD.get(), NationGuardEntity.m_35503_().m_22265_());
    }
}
