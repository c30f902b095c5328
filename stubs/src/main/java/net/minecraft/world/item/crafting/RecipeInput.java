// Stand-in for the game's RecipeInput: what a recipe is matched against (the crafting grid, a furnace slot, ...).
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
