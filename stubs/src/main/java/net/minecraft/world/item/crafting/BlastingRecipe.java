// Stand-in for the game's BlastingRecipe: a cooking recipe of the blast furnace.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeType<BlastingRecipe> getType() {
        return RecipeType.BLASTING;
    }

    @Override
    public RecipeSerializer<BlastingRecipe> getSerializer() {
        return RecipeSerializer.BLASTING_RECIPE;
    }
}
