// Stand-in for Forge (not the library): event bus interface.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; any other object its instance ones. */
    void register(Object target);

    /** Calls every matching handler in registration order; returns true when the event ends up cancelled. */
    boolean post(Event event);
}
