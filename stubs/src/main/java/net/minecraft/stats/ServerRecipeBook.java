// Stand-in for the game's ServerRecipeBook: the set of recipe keys a player has unlocked.
package net.minecraft.stats;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook {
    private final Set<ResourceKey<Recipe<?>>> known = new HashSet<>();

    public boolean contains(ResourceKey<Recipe<?>> recipe) {
        return known.contains(recipe);
    }

    public void add(ResourceKey<Recipe<?>> recipe) {
        known.add(recipe);
    }

    public void remove(ResourceKey<Recipe<?>> recipe) {
        known.remove(recipe);
    }
}
