// Stand-in for Fabric API's EventFactory: builds an Event whose invoker is made from the listener array.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
        // Listeners are kept in one array with no phases, whereas Fabric's events can also order
        // listeners by phase.
        return new Event<T>() {
            private T[] listeners = (T[]) Array.newInstance(type, 0);

            {
                invoker = invokerFactory.apply(listeners);
            }

            @Override
            public void register(T listener) {
                listeners = Arrays.copyOf(listeners, listeners.length + 1);
                listeners[listeners.length - 1] = listener;
                invoker = invokerFactory.apply(listeners);
            }
        };
    }
}
