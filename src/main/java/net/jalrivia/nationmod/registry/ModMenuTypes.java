/*
 * Holds the mod's deferred menu-type registry under the nationmod namespace. Its one entry is the
 * village storage menu, built with IForgeMenuType so the menu constructor also gets a data buffer.
 * MENUS has to be registered on the mod event bus before this entry exists.
 */
package net.jalrivia.nationmod.registry;

import net.jalrivia.nationmod.village.VillageStorageMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "nationmod");

    /**
     * Calling get() on this object works only after registration has run.
     */
    public static final RegistryObject<MenuType<VillageStorageMenu>> VILLAGE_STORAGE =
        MENUS.register("village_storage", () -> IForgeMenuType.create(VillageStorageMenu::new));
}
