// Stand-in for the game's Registry (Minecraft): id <-> value lookup in registration order, with tags and holders.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    Identifier getKey(T value);

    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    Holder<T> wrapAsHolder(T value);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    ResourceKey<? extends Registry<T>> key();

    void bindTag(TagKey<T> tag, T value);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
