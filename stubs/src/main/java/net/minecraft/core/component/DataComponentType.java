// Stand-in for the game's DataComponentType (Minecraft): the named key of one kind of item stack data.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;

public record DataComponentType<T>(Identifier id) {
    @Override
    public String toString() {
        return id.toString();
    }
}
