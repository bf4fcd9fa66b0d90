/*
 * Starts a Session so the mod loads. It then checks that the guard and bombardment fireball entity
 * types and the village storage menu type are registered under the nationmod namespace. The
 * guard's default attribute supplier must give 45.0 and 64.0 for the two attributes checked.
 */
package net.jalrivia.nationmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.jalrivia.nationmod.registry.ModEntityTypes;
import net.jalrivia.nationmod.registry.ModMenuTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

class StartTest {
    @Test
    void modStartRegistersEntitiesMenuAndGuardAttributes() {
        // The Session is only built for its side effect of starting the mod and is then discarded.
        new Session();
        assertEquals(ModEntityTypes.NATION_GUARD.get(),
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nationmod", "nation_guard")));
        assertEquals(ModEntityTypes.NATION_BOMBARDMENT_FIREBALL.get(),
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nationmod", "nation_bombardment_fireball")));
        assertEquals(ModMenuTypes.VILLAGE_STORAGE.get(),
                ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("nationmod", "village_storage")));
        var guard = DefaultAttributes.getSupplier(ModEntityTypes.NATION_GUARD.get());
        assertEquals(45.0, guard.getValue(Attributes.f_22276_));
        assertEquals(64.0, guard.getValue(Attributes.f_22277_));
    }
}
