// Stand-in for the game's MappedRegistry (Minecraft): insertion-ordered maps id <-> value plus tag lists.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Never closed: the game freezes built-in registries after bootstrap and rejects later
     * additions.
     */
    void add(Identifier id, T value) {
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration in " + key.identifier() + ": " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        // Always a fresh direct holder; the game returns the registered reference holder when the
        // value has one.
        return new Holder.Direct<>(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return Collections.unmodifiableList(tags.getOrDefault(tag, List.of()));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public void bindTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(wrapAsHolder(value));
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
