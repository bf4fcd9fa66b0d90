/*
 * Declares the mod's entity types in a Forge deferred register under the "nationmod" namespace: a
 * guard mob and a bombardment fireball. Each one is built lazily by the vanilla EntityType builder
 * with its own settings. The RegistryObject fields only resolve after ENTITIES has been registered
 * on the mod event bus, so they must not be read before registration completes.
 */
package net.jalrivia.nationmod.registry;

import net.jalrivia.nationmod.entity.NationBombardmentFireballEntity;
import net.jalrivia.nationmod.entity.NationGuardEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntityTypes {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "nationmod");

    public static final RegistryObject<EntityType<NationGuardEntity>> NATION_GUARD =
            ENTITIES.register("nation_guard",
                    () -> EntityType.Builder.m_20704_(NationGuardEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(10)
                            .m_20712_("nation_guard")
            );

    public static final RegistryObject<EntityType<NationBombardmentFireballEntity>> NATION_BOMBARDMENT_FIREBALL =
            ENTITIES.register("nation_bombardment_fireball",
                    () -> EntityType.Builder.<NationBombardmentFireballEntity>m_20704_(NationBombardmentFireballEntity::new, MobCategory.MISC)
                            .m_20699_(1.0f, 1.0f)
                            .m_20702_(12)
                            .m_20717_(1)
                            .m_20712_("nation_bombardment_fireball")
            );
}
