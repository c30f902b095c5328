// Stand-in for the game's RegistryAccess (Minecraft): BUILTIN looks registries up among the built-in ones.
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // Searches just these six registries; any other key, such as Registries.RECIPE,
            // throws.
            return (Registry<T>) Stream.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.POTION,
                    BuiltInRegistries.ENCHANTMENT, BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER)
                .filter(registry -> registry.key().equals(key)).findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }
    };
}
