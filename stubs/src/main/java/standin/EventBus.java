// Part of the stand-in host: the event bus behind MinecraftForge.EVENT_BUS and every mod bus.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    // type == null: a Consumer whose event type reflection cannot see (lambda / method reference).
    private record Listener(Class<?> type, Consumer<Event> call, Set<Class<?>> rejected) {}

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
            listeners.add(new Listener(params[0], event -> invoke(m, event), null));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(null, (Consumer<Event>) consumer, new HashSet<>()));
    }

    // Listeners run in registration order; once a cancelable event is cancelled, the rest are skipped.
    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled()) break;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
            } else if (!l.rejected.contains(event.getClass())) {
                try {
                    callUntyped(l.call, event);
                } catch (ClassCastException e) {
                    // The cast to the consumer's event type happens in a hidden lambda frame, so a cast that
                    // fails there shows this bus's callUntyped as the top frame: not this listener's type.
                    StackTraceElement[] trace = e.getStackTrace();
                    if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())
                            || !trace[0].getMethodName().equals("callUntyped")) throw e;
                    l.rejected.add(event.getClass());
                }
            }
        }
        return event.isCanceled();
    }

    private static void callUntyped(Consumer<Event> call, Event event) {
        call.accept(event);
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
