// Stand-in for Forge (not the library): plain map-backed IForgeRegistry implementation.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's registry, this one gives entries no integer ids and never freezes, so registering
 * still works after startup.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (key == null || value == null) throw new NullPointerException("registry key and value must not be null");
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate id " + key + " in registry " + name);
        if (byValue.containsKey(value))
            throw new IllegalStateException("Value already registered as " + byValue.get(value) + " in registry " + name);
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public synchronized V getValue(ResourceLocation key) { return byKey.get(key); }

    @Override
    public String toString() { return "Registry[" + name + ", " + byKey.size() + " entries]"; }
}
