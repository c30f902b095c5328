// Stand-in for the game's SingleRecipeInput: the input type of the furnace and stonecutter recipes.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
}
