// Stand-in for the game's DataComponentPatch (Minecraft): the components a stack sets beyond its item's defaults.
package net.minecraft.core.component;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> values;

    public DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = new TreeMap<>((a, b) -> a.id().compareTo(b.id()));
        this.values.putAll(values);
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + "=>" + e.getValue())
            .collect(Collectors.joining(", ", "{", "}"));
    }
}
