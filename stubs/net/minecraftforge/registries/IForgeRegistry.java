// Stand-in for Forge (not the library): a registry mapping ids to values (and values back to ids).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Adds a value under a new id; throws when the id or the value is already registered. */
    void register(ResourceLocation key, V value);

    /** The id the value was registered under, or null. */
    ResourceLocation getKey(V value);

    /** The value under the id, or null. */
    V getValue(ResourceLocation key);
}
