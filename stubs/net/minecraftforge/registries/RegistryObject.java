// Stand-in for Forge (not the library): handle to a registry entry that exists once its DeferredRegister ran.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public String toString() { return "RegistryObject[" + id + (value == null ? ", absent]" : "]"); }
}
