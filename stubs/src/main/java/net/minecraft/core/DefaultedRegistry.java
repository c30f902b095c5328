// Stand-in for the game's DefaultedRegistry (Minecraft): a registry whose lookups of unknown ids give a default value.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
