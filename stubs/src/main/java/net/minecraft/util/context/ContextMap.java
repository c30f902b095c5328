// Stand-in for the game's ContextMap: named values (such as the level) handed to slot displays when they resolve.
package net.minecraft.util.context;

import java.util.Map;

public final class ContextMap {
    public static final ContextMap EMPTY = new ContextMap(Map.of());
    private final Map<String, Object> values;

    public ContextMap(Map<String, Object> values) {
        this.values = Map.copyOf(values);
    }
}
