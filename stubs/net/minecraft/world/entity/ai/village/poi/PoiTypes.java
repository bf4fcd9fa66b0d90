// Stand-in for Minecraft (not the game): point-of-interest kinds and their keys.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.PoiTypeTags;

public class PoiTypes {
    public static final ResourceKey<PoiType> f_218060_ = ResourceKey.create("minecraft:home");
    public static final PoiType HOME = new PoiType("home");
    public static final PoiType ARMORER = new PoiType("armorer");

    /**
     * Every type but HOME gets the job-site tag here, unlike Minecraft, where only work stations
     * carry it.
     */
    public static Holder<PoiType> holder(PoiType type) {
        return new Holder<>(ResourceKey.create("minecraft:" + type.name()), type,
                type == HOME ? Set.of() : Set.of(PoiTypeTags.f_215875_));
    }
}
