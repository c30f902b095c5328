// Stand-in for the game's CampfireCookingRecipe: a cooking recipe of the campfire.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class CampfireCookingRecipe extends AbstractCookingRecipe {
    /**
     * Unlike the game's constructor, this one takes no group or cooking-book category.
     */
    public CampfireCookingRecipe(Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(ingredient, result, experience, cookingTime);
    }

    @Override
    public RecipeType<CampfireCookingRecipe> getType() {
        return RecipeType.CAMPFIRE_COOKING;
    }

    @Override
    public RecipeSerializer<CampfireCookingRecipe> getSerializer() {
        return RecipeSerializer.CAMPFIRE_COOKING_RECIPE;
    }
}
