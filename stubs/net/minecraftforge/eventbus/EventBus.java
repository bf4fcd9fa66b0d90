// Stand-in for Forge (not the library): reflective event bus dispatching by handler parameter type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Consumer<Event> call) {}

    /**
     * Listeners run in plain registration order with no priorities, unlike Forge, which orders
     * them by EventPriority first.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Object> registered = new ArrayList<>();

    @Override
    public synchronized void register(Object target) {
        for (Object o : registered) if (o == target) return; // already registered
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<>();
        Method[] methods = isClass ? cls.getDeclaredMethods() : cls.getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::toString)); // reflection order is unspecified
        for (Method m : methods) {
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            if (ann == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event parameter");
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            found.add(new Listener(params[0], e -> invoke(m, receiver, e)));
        }
        if (found.isEmpty())
            throw new IllegalArgumentException(cls.getName() + " has no " + (isClass ? "static" : "instance")
                    + " @SubscribeEvent methods");
        registered.add(target);
        listeners.addAll(found);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(listeners); }
        for (Listener l : snapshot) {
            if (!l.eventType.isInstance(event)) continue;
            // A cancelled event stops every later handler here, unlike Forge, which still calls
            // handlers that ask to receive cancelled events.
            if (event.isCanceled()) break;
            l.call.accept(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException("Cannot call handler " + m, ex);
        }
    }
}
