// Stand-in for the game's SmokingRecipe: a cooking recipe of the smoker.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmokingRecipe extends AbstractCookingRecipe {
    /**
     * Takes no group or cooking-book category, unlike the game's constructor.
     */
    public SmokingRecipe(Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeType<SmokingRecipe> getType() {
        return RecipeType.SMOKING;
    }

    @Override
    public RecipeSerializer<SmokingRecipe> getSerializer() {
        return RecipeSerializer.SMOKING_RECIPE;
    }
}
