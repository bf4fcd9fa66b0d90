// Stand-in for Forge (not the library): event bus interface.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; any other object its instance ones. */
    void register(Object target);

    void unregister(Object target);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Calls every matching handler in registration order; returns true when the event ends up cancelled. */
    boolean post(Event event);
}
