// Stand-in for Forge (not the library): the game's registries used by the mod, vanilla entries pre-filled.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;

/**
 * Only three registries, unlike Forge's many; the menu registry starts empty here, not filled with
 * vanilla menus.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"));
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "menu"));
    public static final IForgeRegistry<VillagerProfession> VILLAGER_PROFESSIONS = new ForgeRegistry<>(new ResourceLocation("minecraft", "villager_profession"));

    static {
        for (EntityType<?> type : EntityType.VANILLA) ENTITY_TYPES.register(new ResourceLocation(type.getId()), type);
        for (VillagerProfession p : VillagerProfession.ALL) VILLAGER_PROFESSIONS.register(new ResourceLocation("minecraft", p.name()), p);
    }

    private ForgeRegistries() {}
}
