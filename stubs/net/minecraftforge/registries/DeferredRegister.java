// Stand-in for Forge (not the library): collects entry suppliers and registers them all when attached to the mod bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (attached) throw new IllegalStateException("Cannot register new entries to DeferredRegister after register(IEventBus) has been called");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> ro : entries.keySet())
            if (ro.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        RegistryObject<I> ro = new RegistryObject<>(id);
        entries.put(ro, sup);
        return ro;
    }

    /** Creates every entry now (calling the suppliers in order) and adds it to the registry under modid:name. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("DeferredRegister for " + modid + " already registered");
        attached = true;
        // Unlike Forge, where register(IEventBus) only adds a listener and entries are created
        // when the registry event fires, this stub never uses the bus and fills the registry at
        // once.
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            if (value == null) throw new NullPointerException("Supplier for " + e.getKey().getId() + " returned null");
            registry.register(e.getKey().getId(), value);
            ((RegistryObject<T>) e.getKey()).bind(value);
        }
    }

}
