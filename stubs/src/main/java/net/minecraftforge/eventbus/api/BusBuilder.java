// Stand-in for Forge's BusBuilder: builds a working event bus.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

/**
 * Stand-in for Forge's BusBuilder: builds a working event bus.
 */
public class BusBuilder {

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new Bus();
    }

    private record Listener(Object owner, Class<?> type, EventPriority priority, Consumer<Event> call) {}

    private static class Bus implements IEventBus {
        private final List<Listener> listeners = new ArrayList<>();

        @Override
        public synchronized void register(Object target) {
            if (listeners.stream().anyMatch(l -> l.owner == target)) {
                return;
            }
            boolean statics = target instanceof Class<?>;
            Class<?> type = statics ? (Class<?>) target : target.getClass();
            for (Method method : type.getMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // An annotated method with other than one parameter is skipped silently here,
                // whereas Forge's bus throws an IllegalArgumentException for it.
                if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics
                        || method.getParameterCount() != 1) {
                    continue;
                }
                Object receiver = statics ? null : target;
                listeners.add(new Listener(target, method.getParameterTypes()[0], subscribe.priority(), event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        if (cause instanceof RuntimeException runtime) throw runtime;
                        if (cause instanceof Error error) throw error;
                        throw new RuntimeException(cause);
                    }
                }));
            }
        }

        @Override
        public synchronized void unregister(Object target) {
            listeners.removeIf(l -> l.owner == target);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T extends Event> void addListener(Consumer<T> consumer) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
            listeners.add(new Listener(consumer, type, EventPriority.NORMAL, (Consumer<Event>) consumer));
        }

        @Override
        public void post(Event event) {
            List<Listener> matching;
            synchronized (this) {
                matching = listeners.stream()
                        .filter(l -> l.type.isInstance(event))
                        .sorted(Comparator.comparing(Listener::priority))
                        .toList();
            }
            // Every matching listener runs in priority order with no check of cancellation, while
            // Forge stops calling listeners after a cancel unless they set receiveCanceled.
            for (Listener listener : matching) {
                listener.call.accept(event);
            }
        }
    }
}
