// Stand-in for Forge (not the library): mod loading context holding the single mod event bus.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modEventBus = new EventBus();

    private FMLJavaModLoadingContext() {}

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }

    /**
     * Host helper: constructs the @Mod class, then registers every @Mod.EventBusSubscriber class of its
     * package tree (matching modid or empty, and listing the current side) on the FORGE or MOD bus.
     * Returns the mod instance.
     */
    public <M> M loadMod(Class<M> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass.getName() + " is not annotated with @Mod");
        M instance;
        try {
            instance = modClass.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException re) throw re;
            if (c instanceof Error err) throw err;
            throw new RuntimeException(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
        for (Class<?> c : findSubscribers(modClass, mod.value())) registerSubscriber(c);
        return instance;
    }

    /** Registers one @Mod.EventBusSubscriber class on the bus its annotation names (if it lists this side). */
    public boolean registerSubscriber(Class<?> c) {
        Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub == null || !Arrays.asList(sub.value()).contains(DistExecutor.CURRENT)) return false;
        (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modEventBus : MinecraftForge.EVENT_BUS).register(c);
        return true;
    }

    /** Classes (not initialised) under the mod class's package carrying @Mod.EventBusSubscriber for this mod. */
    public static List<Class<?>> findSubscribers(Class<?> modClass, String modid) {
        List<Class<?>> out = new ArrayList<>();
        String pkg = modClass.getPackageName();
        Path root;
        try {
            root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException | NullPointerException e) {
            return out;
        }
        Path dir = root.resolve(pkg.replace('.', '/'));
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class")) continue;
                String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                Class<?> c;
                try {
                    c = Class.forName(name, false, modClass.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modid))) out.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
