// Stand-in for Minecraft (not the game): point-of-interest type tags.
package net.minecraft.tags;

import net.minecraft.world.entity.ai.village.poi.PoiType;

public class PoiTypeTags {
    public static final TagKey<PoiType> f_215875_ = new TagKey<>("minecraft:acquirable_job_site");
}
