// Stand-in for the game's Potion (Minecraft): a registered potion kind; its name ("swiftness" also for the long
// variant) gives the display name. Compared by identity.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.POTION.getKey(this));
    }
}
