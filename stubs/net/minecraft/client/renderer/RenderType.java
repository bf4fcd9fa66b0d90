// Stand-in for Minecraft (not the game): how a draw is made, carrying the texture (or item id) it draws.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final String target;

    private RenderType(String name, String target) { this.name = name; this.target = target; }

    /** Armor render type for a texture. */
    public static RenderType m_110431_(ResourceLocation texture) { return new RenderType("armor_cutout_no_cull", texture.toString()); }

    public static RenderType entityCutout(ResourceLocation texture) { return new RenderType("entity_cutout", texture.toString()); }

    /** Item drawn as a model/sprite; target is the item id. */
    public static RenderType item(String itemId) { return new RenderType("item", itemId); }

    public static RenderType text(String what) { return new RenderType("text", what); }

    /** Texture location or item id. */
    public String target() { return target; }

    @Override public String toString() { return name + "[" + target + "]"; }
}
