// Stand-in for the game's DefaultedMappedRegistry (Minecraft): a mapped registry answering unknown ids with its default.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.withDefaultNamespace(defaultKey);
    }

    @Override
    public T getValue(Identifier id) {
        T value = id == null ? null : super.getValue(id);
        return value != null ? value : super.getValue(defaultKey);
    }
}
