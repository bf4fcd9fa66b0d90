/*
 * Client-only mod-bus listeners that connect the nation mod's menu and entities to rendering. At
 * client setup, the village storage menu type is bound to a factory that builds a
 * VillageStorageScreen. When renderers are built, helmet layers are added to the vanilla villager
 * and zombie villager renderers, and the guard and bombardment fireball entity types get their own
 * renderers. The handlers share no state, and each one runs on its own Forge event.
 */
package net.jalrivia.nationmod.client;

import net.jalrivia.nationmod.registry.ModEntityTypes;
import net.jalrivia.nationmod.registry.ModMenuTypes;
import net.jalrivia.nationmod.village.VillageStorageMenu;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.ZombieVillagerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "nationmod", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public class ClientModEvents {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register the screen for our menu
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    ModMenuTypes.VILLAGE_STORAGE.get(),
                    (VillageStorageMenu menu, Inventory inv, Component title) ->
                            new VillageStorageScreen(menu, inv, title)
            );
        });
    }

    /**
     * Adds helmet layers to the vanilla villager and zombie villager renderers.
     */
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Each instanceof check also fails when no renderer is returned or when the renderer is a
        // different class, so the layer is skipped instead of causing an exception.
        if (event.getRenderer(EntityType.f_20492_)
                instanceof VillagerRenderer villagerRenderer) {
            villagerRenderer.m_115326_(
                    new VillagerHelmetLayer(villagerRenderer, event.getEntityModels()));
        }
        if (event.getRenderer(EntityType.f_20530_)
                instanceof ZombieVillagerRenderer zombieRenderer) {
            zombieRenderer.m_115326_(new ZombieVillagerHelmetLayer(zombieRenderer));
        }
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntityTypes.NATION_GUARD.get(),
                context -> {
                    VillagerRenderer renderer = new VillagerRenderer(context);
                    renderer.m_115326_(
                            new VillagerHelmetLayer(renderer, context.m_174027_()));
                    return renderer;
                });
        // Drawn as its item sprite, scaled 3x and full-bright.
        event.registerEntityRenderer(ModEntityTypes.NATION_BOMBARDMENT_FIREBALL.get(),
                context -> new ThrownItemRenderer(context, 3.0F, true));
    }
}
