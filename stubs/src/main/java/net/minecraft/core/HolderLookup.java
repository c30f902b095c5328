// Stand-in for the game's HolderLookup (Minecraft): Provider finds a registry by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
