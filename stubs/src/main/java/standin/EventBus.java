// Part of the stand-in host: the event bus behind MinecraftForge.EVENT_BUS and every mod bus.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    // type == null: a Consumer whose event type reflection cannot see (lambda / method reference); it gets every
    // event of its bus. Such listeners are only added to mod buses here, which are only posted
    // RegisterKeyMappingsEvent.
    private record Listener(Class<?> type, Consumer<Event> call) {}

    // Only classes are registered here (their static @SubscribeEvent methods), as standin.Mods does.
    @Override
    public void register(Object target) {
        for (Method m : ((Class<?>) target).getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + m);
            }
            m.setAccessible(true);
            listeners.add(new Listener(params[0], event -> invoke(m, event)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(null, (Consumer<Event>) consumer));
    }

    // Listeners run in registration order; once a cancelable event is cancelled, the rest are skipped.
    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled()) break;
            if (l.type == null || l.type.isInstance(event)) l.call.accept(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method m, Event event) {
        try {
            m.invoke(null, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        }
    }
}
