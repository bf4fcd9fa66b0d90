// Stand-in for Minecraft (not the game): a typed key into a registry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(String id) { return new ResourceKey<>(new ResourceLocation(id)); }
    public ResourceLocation m_135782_() { return location; }
}
