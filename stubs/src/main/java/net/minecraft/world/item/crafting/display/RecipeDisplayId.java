// Stand-in for the game's RecipeDisplayId: the index of one recipe display, as the recipe book knows it.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) {
}
