// Stand-in for the game's Holder (Minecraft): a reference to a registry value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    record Direct<T>(T value) implements Holder<T> {
    }
}
