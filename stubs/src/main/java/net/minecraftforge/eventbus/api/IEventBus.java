// Stand-in for Forge's IEventBus: register listeners, post events (implemented by standin.EventBus).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // A Class registers its static @SubscribeEvent methods (the only kind registered here).
    void register(Object target);

    // The event type is whatever T the consumer takes (standin.EventBus hands it every event of the bus).
    <T extends Event> void addListener(Consumer<T> consumer);

    // Returns whether the (cancelable) event ended up cancelled.
    boolean post(Event event);
}
