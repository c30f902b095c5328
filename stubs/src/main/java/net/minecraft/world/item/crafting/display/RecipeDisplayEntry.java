// Stand-in for the game's RecipeDisplayEntry: a recipe display with its id.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display) {
}
